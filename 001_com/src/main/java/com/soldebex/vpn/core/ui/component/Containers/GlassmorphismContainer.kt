/*
 * Draws a rounded, translucent panel around any content. By default it has a surface fill at 60%
 * alpha, a 1.dp border of the same color at 20% alpha, 12.dp by 8.dp inner padding, and the
 * content centered. Every default can be overridden. The caller's modifier comes first in the
 * chain, so any size, offset or outer padding the caller sets applies to the whole panel, border
 * included, before the clip and fill.
 */
package com.soldebex.vpn.core.ui.component.Containers

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * When onClick is null the clickable modifier is disabled, so the box takes no clicks and shows no
 * ripple.
 */
@Composable
fun GlassmorphismContainer(
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
    shape: RoundedCornerShape = RoundedCornerShape(10.dp),
    border: BorderStroke = BorderStroke(1.dp, MaterialTheme.colorScheme.surface.copy(alpha = 0.2f)),
    contentPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
    onClick: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Modifier order matters: clipping precedes background and clickable so the fill and ripple
    // stay inside the rounded corners, and padding comes last so the click area and border cover
    // the whole box while only the content is inset.
    Box(
        modifier = modifier
            .clip(shape)
            .background(containerColor)
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .border(border, shape)
            .padding(contentPadding),
        contentAlignment = Alignment.Center
    ) {
        // The clip wraps the whole chain, so any content drawn past the padded area is still cut
        // off at the rounded shape.
        content()
    }
}
