/*
 * Draws a Material 3 button that shows either a text label or a circular spinner, depending on
 * isLoading. While loading, the button is disabled so that onClick cannot fire again.
 */
package com.alletia.vpn.core.ui.component.button.loadingButtons

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

/**
 * The defaults give a 20dp spinner, 16dp rounded corners and 18dp padding on every side; only
 * isLoading, text and onClick must be supplied.
 */
@Composable
fun TextLoadingButton(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    isEnabled: Boolean = true,
    text: String,
    indicatorSize: Dp = 20.dp,
    textStyle: TextStyle = AppTheme.typography.body.copy(
        fontWeight = FontWeight.Normal
    ),
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    shape: RoundedCornerShape = RoundedCornerShape(16.dp),
    contentPadding: PaddingValues = PaddingValues(18.dp),
    onClick: () -> Unit
) {
    // Example: isEnabled true with isLoading true gives enabled false; only the container and
    // content colours are overridden, so the disabled colours come from ButtonDefaults.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = isEnabled && !isLoading,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor
        ),
        contentPadding = contentPadding
    ) {
        // The spinner replaces the label, so the button's size may change while loading unless
        // modifier fixes it.
        if (isLoading) {
            // The stroke scales with the size (20dp / 9 ≈ 2.2dp), and the spinner is drawn in
            // contentColor to match the text.
            CircularProgressIndicator(
                modifier = Modifier.size(indicatorSize),
                color = contentColor,
                strokeWidth = indicatorSize / 9,
                strokeCap = StrokeCap.Round
            )
        } else
            Text(
                text = text,
                style = textStyle
            )
    }
}
