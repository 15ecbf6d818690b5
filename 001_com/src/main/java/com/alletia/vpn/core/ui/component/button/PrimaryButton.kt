/*
 * Wraps a Material 3 Button in the app's defaults: theme primary colours, a 16 dp rounded shape,
 * 24 by 16 dp padding and the body text style. A caller can replace each of these.
 */
package com.alletia.vpn.core.ui.component.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

/**
 * Filled text button. It is never disabled: callers that gate the action do so in onClick and
 * show it through the colours they pass.
 */
@Composable
fun PrimaryButton(
    modifier: Modifier = Modifier,
    text: String,
    textStyle: TextStyle = AppTheme.typography.body,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    shape: Shape = RoundedCornerShape(16.dp),
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
    onClick: () -> Unit,
) {
    // Only the container and content colours are passed; ButtonDefaults supplies the rest. The
    // Text receives the content colour that Button provides to its content, unless textStyle sets
    // a colour of its own.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
        ),
        contentPadding = contentPadding,
    ) {
        // The text is centred so that a label wrapping onto several lines stays centred inside a
        // wide button.
        Text(
            text = text,
            style = textStyle,
            textAlign = TextAlign.Center,
        )
    }
}
