/*
 * Outlined text field for sign-in forms, always full width, with a placeholder, a keyboard type
 * hint and an optional error state. isError and errorMessage work on their own: the caller must
 * set isError to get the error colours. errorMessage without isError only adds the text under the
 * field, in normal colours.
 */
package com.alletia.vpn.core.ui.component.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

/**
 * Single-line field of the sign-in screens. Stateless: it shows only the value passed in. The error
 * text, when given, is shown under the field.
 */
@Composable
fun AuthTextField(
    modifier: Modifier = Modifier,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    isError: Boolean = false,
    errorMessage: String? = null,
) {
    // The caller's modifier comes before fillMaxWidth, so a width the caller sets bounds the fill.
    OutlinedTextField(
        modifier = modifier.fillMaxWidth(),
        value = value,
        onValueChange = onValueChange,
        placeholder = {
            Text(
                text = placeholder,
                style = AppTheme.typography.body,
            )
        },
        supportingText = errorMessage?.let { message ->
            {
                // A null errorMessage passes a null supportingText, so no space is kept under the
                // field. The field grows taller when a message appears.
                Text(
                    text = message,
                    style = AppTheme.typography.caption,
                )
            }
        },
        isError = isError,
        singleLine = true,
        textStyle = AppTheme.typography.body,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
        ),
    )
}
