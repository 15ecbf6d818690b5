/*
 * Draws a Material 3 button whose content slot shows either a drawable icon or a circular progress
 * spinner, chosen by isLoading. Shape, colors and padding pass straight to Button, and the spinner
 * is drawn in contentColor so it matches the icon tint.
 */
package com.alletia.vpn.core.ui.component.button.loadingButtons

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun IconLoadingButton(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    icon: DrawableResource,
    contentDescription: String?,
    indicatorSize: Dp = 24.dp,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    shape: RoundedCornerShape = CircleShape,
    contentPadding: PaddingValues = PaddingValues(18.dp),
    onClick: () -> Unit
) {
    // Button keeps its default enabled state, so onClick still fires while the spinner is showing.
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
        // With the default indicatorSize of 24.dp, the spinner matches the icon's standard 24.dp
        // size, so the button keeps its size when isLoading toggles.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(indicatorSize),
                strokeWidth = indicatorSize / 9,
                color = contentColor,
                strokeCap = StrokeCap.Round
            )
        } else {
            // No tint is given, so the icon takes the content color that Button provides from
            // contentColor.
            Icon(
                painter = painterResource(icon),
                contentDescription = contentDescription
            )
        }
    }
}
