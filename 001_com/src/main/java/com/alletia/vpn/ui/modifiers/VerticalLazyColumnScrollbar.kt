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
        // Drawn after the content so the bar overlays the items.
        drawContent()

        val viewportHeight = scrollState.layoutInfo.viewportSize.height.toFloat()
        // Total is this node's height plus the list viewport, not a sum of item sizes. E.g. node
        // 800, viewport 800: total 1600, thumb 400 tall; offset 400 starts it at 200.
        val totalContentHeight = size.height + viewportHeight
        // With no scroll indicator state the offset falls back to 0, pinning the thumb to the top.
        val scrollValue = scrollState.scrollIndicatorState?.scrollOffset?.toFloat() ?: 0f

        val scrollBarHeight = (viewportHeight / totalContentHeight) * viewportHeight
        val scrollBarStartOffset = (scrollValue / totalContentHeight) * viewportHeight

        if (showScrollBarTrack) {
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
