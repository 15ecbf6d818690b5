/*
 * Draws a vertical scrollbar over a scrolling column. It reads a ScrollState and sizes the thumb
 * by the share of the content that is visible. The thumb is placed by the current scroll value and
 * can sit on an optional full-height track. Track and thumb share one x position, inset from the
 * right edge by the width in pixels plus endPadding.
 */
package com.alletia.vpn.ui.modifiers

import androidx.compose.foundation.ScrollState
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
fun Modifier.verticalColumnScrollbar(
    scrollState: ScrollState,
    width: Dp = 4.dp,
    showScrollBarTrack: Boolean = true,
    scrollBarTrackColor: Color,
    scrollBarColor: Color,
    scrollBarCornerRadius: Float = 4f,
    endPadding: Float = 12f
): Modifier {
    return drawWithContent {
        // Content is drawn first so the track and thumb paint over it.
        drawContent()

        val viewportHeight = size.height
        // maxValue is only the scrollable distance, so the drawn height is added to get the full
        // content height. For example, a viewport of 500 with maxValue 1500 gives a total of 2000
        // and a 125-pixel thumb.
        val totalContentHeight = scrollState.maxValue + viewportHeight
        val scrollValue = scrollState.value.toFloat()

        val scrollBarHeight = (viewportHeight / totalContentHeight) * viewportHeight
        // At value 1500 the start is 1500/2000*500 = 375, so the thumb ends exactly at 500. With
        // maxValue 0 the thumb fills the whole height.
        val scrollBarStartOffset = (scrollValue / totalContentHeight) * viewportHeight

        if (showScrollBarTrack) {
            // endPadding and scrollBarCornerRadius are raw pixels; only width is converted from
            // Dp.
            drawRoundRect(
                color = scrollBarTrackColor,
                topLeft = Offset(x = size.width - (width.toPx() + endPadding), 0f),
                size = Size(width.toPx(), viewportHeight),
                cornerRadius = CornerRadius(scrollBarCornerRadius)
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
