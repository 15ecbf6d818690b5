/*
 * Shows or hides content by animating a box's height between zero and maxHeight and fading its
 * opacity between 0 and 1, both driven by the visible flag.
 */
package com.alletia.vpn.core.ui.component.Containers.animated

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun AnimateHeightContainer(
    modifier: Modifier = Modifier,
    visible: Boolean,
    maxHeight: Dp,

    heightAnimationSpec: AnimationSpec<Dp> = tween(500),
    alphaAnimationSpec: AnimationSpec<Float> = tween(500),
    content: @Composable () -> Unit
) {
    // Targets maxHeight when visible and 0.dp otherwise; flipping visible mid-animation continues
    // from the current height instead of restarting.
    val animatedHeight by animateDpAsState(
        targetValue = if (visible) maxHeight else 0.dp,
        animationSpec = heightAnimationSpec
    )

    // Both specs default to 500 ms tweens, so height and fade finish together unless one spec is
    // overridden.
    val animateAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = alphaAnimationSpec
    )

    // The caller's modifier comes first, so the animated height and alpha are applied after it.
    Box(
        modifier = modifier
            .height(animatedHeight)
            .alpha(animateAlpha)
    ) { content() }
}
