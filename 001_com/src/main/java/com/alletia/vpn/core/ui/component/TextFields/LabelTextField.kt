/*
 * Wraps the Material 3 OutlinedTextField with the app's 16dp rounded shape, the body text style
 * and theme-based text and border colours. It takes single-line input, and the caller holds the
 * text state.
 */
package com.alletia.vpn.core.ui.component.TextFields

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

/**
 * Single-line outlined field with an optional floating label and an optional placeholder.
 * Stateless: it shows only the value passed in.
 */
@Composable
fun LabelTextField(
    modifier: Modifier = Modifier,
    value: String,
    label: String? = null,
    placeholder: String? = null,
    onValueChange: (String) -> Unit,
) {
    // A null label or placeholder passes null to OutlinedTextField, so that slot is not drawn. A
    // non-null string is wrapped in a Text lambda.
    OutlinedTextField(
        modifier = modifier,
        value = value,
        onValueChange = onValueChange,
        label = label?.let { text -> { Text(text = text) } },
        placeholder = placeholder?.let { text ->
            {
                // The placeholder uses the same body style as the typed text, so the hint and the
                // input match in size.
                Text(
                    text = text,
                    style = AppTheme.typography.body,
                )
            }
        },
        singleLine = true,
        textStyle = AppTheme.typography.body,
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onSurface,
            unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
            focusedBorderColor = MaterialTheme.colorScheme.primary,
            unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
        ),
    )
}
