/*
 * Provides a rounded, single-line outlined field for search input, styled from the theme. Text is
 * onSurface, the border is primary when focused and outlineVariant otherwise, and a 20.dp search
 * icon is drawn in onSurfaceVariant in both states. The same textStyle is used for the entered
 * text and for the placeholder, so the hint and the typed query line up at the same size. Every
 * keystroke goes to onValueChange, and the field changes only once the caller passes the new value
 * back.
 */
package com.soldebex.vpn.core.ui.component.TextFields

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.painterResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.search

/**
 * Single-line search field with a leading search icon; the label is shown as the placeholder.
 * Stateless: it shows only the value passed in.
 */
@Composable
fun SearchTextField(
    modifier: Modifier = Modifier,
    textStyle: TextStyle = AppTheme.typography.body,
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
) {
    // singleLine keeps Enter from inserting a line break and keeps long queries on one scrolling
    // line. The icon's null contentDescription means screen readers skip it.
    OutlinedTextField(
        modifier = modifier,
        value = value,
        onValueChange = onValueChange,
        textStyle = textStyle,
        placeholder = {
            Text(
                text = label,
                style = textStyle,
            )
        },
        leadingIcon = {
            Icon(
                modifier = Modifier.size(20.dp),
                painter = painterResource(Res.drawable.search),
                contentDescription = null,
            )
        },
        singleLine = true,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
            focusedLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            unfocusedLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
        ),
    )
}
