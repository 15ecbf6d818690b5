/*
 * Draws a text label centered in a filled, clipped shape, which is a pill-shaped badge by default.
 */
package com.soldebex.vpn.core.ui.component.badges

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * RoundedCornerShape(100) sets the corner radius to 100 percent, so both ends are fully round at
 * any size. The two colors have no default, so callers must pass them.
 */
@Composable
fun FilledBadge(
    modifier: Modifier = Modifier,
    title: String,
    textStyle: TextStyle = MaterialTheme.typography.titleSmall,
    containerColor: Color,
    contentColor: Color,
    contentPadding: PaddingValues = PaddingValues(
        horizontal = 12.dp,
        vertical = 6.dp
    ),
    shape: RoundedCornerShape = RoundedCornerShape(100)
) {
    // The modifier order matters. Clipping before background keeps the fill inside the shape, and
    // padding after background puts the spacing inside the colored area rather than around it.
    Box(
        modifier = modifier
            .clip(shape)
            .background(containerColor)
            .padding(contentPadding),
        contentAlignment = Alignment.Center
    ) {
        // An explicit color on Text takes precedence over any color set in textStyle.
        Text(
            text = title,
            color = contentColor,
            style = textStyle
        )
    }
}
