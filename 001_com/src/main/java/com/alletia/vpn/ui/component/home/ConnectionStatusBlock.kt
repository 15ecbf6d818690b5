/*
 * Shows a connection status message under a progress bar inside a GlassmorphismContainer, fading
 * the text in again each time the message changes. A keyed LaunchedEffect drives a boolean flag,
 * and animateFloatAsState turns that flag into the text's alpha.
 */
package com.alletia.vpn.ui.component.home

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

import com.soldebex.vpn.core.ui.component.Containers.GlassmorphismContainer
import com.alletia.vpn.ui.designSystem.typography.AppTheme

import kotlinx.coroutines.delay

@Composable
internal fun ConnectionStatusBlock(
    modifier: Modifier = Modifier,
    animationDuration: Int = 250,
    connectionStatusMessage: String
) {
    // Remembered across recompositions; while false, the text's alpha target is 0.
    var startAnimation by remember {
        mutableStateOf(false)
    }

    // Hide the message and fade it in again whenever it changes
    LaunchedEffect(connectionStatusMessage) {
        startAnimation = false
        // With the default 250, alpha tweens from 1 to 0 over these 250 ms, then back to 1 over
        // another 250 ms. If the message changes during the delay, the effect restarts, so the
        // text stays hidden until changes pause for a full duration.
        delay(animationDuration.toLong())
        startAnimation = true
    }

    // The first target is 0, so the text also fades in on first composition.
    val animateAlpha by animateFloatAsState(
        targetValue = if (startAnimation) 1.0f else 0.0f,
        animationSpec = tween(
            durationMillis = animationDuration
        )
    )

    GlassmorphismContainer(
        modifier
            .animateContentSize(),
        shape = RoundedCornerShape(
            bottomStart = 6.dp,
            bottomEnd = 6.dp
        ),
        contentPadding = PaddingValues(
            top = 0.dp,
            bottom = 8.dp
        )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // No progress value is passed, so the bar is indeterminate and keeps moving whatever
            // the message says.
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth(),
                strokeCap = StrokeCap.Round
            )
            // Alpha only hides the text; it still takes its space, so the fade causes no layout
            // jump.
            Text(
                text = connectionStatusMessage,
                modifier = Modifier
                    .alpha(animateAlpha)
                    .padding(horizontal = 12.dp),
                color = MaterialTheme.colorScheme.onSurface,
                style = AppTheme.typography.body
            )
        }
    }
}
