/*
 * Draws the same kind of scrollbar for a lazy list. The geometry comes from LazyListState rather
 * than from the drawn size. The viewport height comes from the list's layout info, and the content
 * size and offset come from its scroll indicator state. When that state is null, the total falls
 * back to the viewport and the offset to zero. The thumb then spans the full track from the top.
 */
package com.alletia.vpn.ui.modifiers

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun Modifier.verticalLazyColumnScrollbar(
    scrollState: LazyListState,
    width: Dp = 4.dp,
    showScrollBarTrack: Boolean = true,
    scrollBarTrackColor: Color,
    scrollBarColor: Color,
    scrollBarCornerRadius: Float = 4f,
    endPadding: Float = 12f,
): Modifier {
    return drawWithContent {
        drawContent()

        // The thumb and track height follow the list viewport, while the x position still uses the
        // width of the drawn element.
        val viewportHeight = scrollState.layoutInfo.viewportSize.height.toFloat()
        // Total is the list's estimated content height, never less than the viewport. E.g.
        // viewport 800, content 3200: thumb 200 tall; at the last offset, 2400, it starts at 600.
        val totalContentHeight = (scrollState.scrollIndicatorState?.contentSize?.toFloat() ?: viewportHeight)
            .coerceAtLeast(viewportHeight)
        val scrollValue = scrollState.scrollIndicatorState?.scrollOffset?.toFloat() ?: 0f

        // Because the total is never below the viewport, this ratio is at most 1 and the thumb is
        // never taller than the viewport.
        val scrollBarHeight = (viewportHeight / totalContentHeight) * viewportHeight
        val scrollBarStartOffset = (scrollValue / totalContentHeight) * viewportHeight

        if (showScrollBarTrack) {
            // The track is drawn before the thumb so the thumb sits on top. Its height is the list
            // viewport, not the drawn element's height.
            drawRoundRect(
                color = scrollBarTrackColor,
                topLeft = Offset(x = size.width - (width.toPx() + endPadding), 0f),
                size = Size(width.toPx(), viewportHeight),
                cornerRadius = CornerRadius(scrollBarCornerRadius),
            )
        }

        drawRoundRect(
            color = scrollBarColor,
            topLeft = Offset(x = size.width - (width.toPx() + endPadding), scrollBarStartOffset),
            size = Size(width.toPx(), scrollBarHeight),
            cornerRadius = CornerRadius(scrollBarCornerRadius)
        )
    }
}
