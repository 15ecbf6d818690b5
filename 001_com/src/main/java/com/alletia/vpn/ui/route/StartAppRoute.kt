/*
 * Shows a startup screen that, as long as none of the given presentation states is an error,
 * displays a spinner with a caption stepping through four localized messages, and otherwise
 * replaces it with an error block listing every error. One coroutine drives the captions by hiding
 * the text, advancing an index and showing it again, and the animated text reads both values.
 */
package com.alletia.vpn.ui.route

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.ui.component.errorHandle.ErrorHandleBlock
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.loading_screen_almost_there
import alnelix.composeapp.generated.resources.loading_screen_ellipsis
import alnelix.composeapp.generated.resources.loading_screen_need_more_time
import alnelix.composeapp.generated.resources.loading_screen_preparing_app

/**
 * Only states of type Error change what is shown, so an empty list gives the loading view.
 */
@Composable
fun StartAppRoute(
    modifier: Modifier = Modifier,
    states: List<HandlePresentationState<*>>,
) {
    // The enter and exit tweens and the coroutine's pause all use this value, so the index changes
    // only once the exit animation has had its full 350 ms.
    val animateDuration = 350
    // List order is display order, and the last entry stays on screen once reached because the
    // loop stops at size - 1.
    val progressTexts = listOf(
        stringResource(Res.string.loading_screen_preparing_app),
        stringResource(Res.string.loading_screen_need_more_time),
        stringResource(Res.string.loading_screen_almost_there),
        stringResource(Res.string.loading_screen_ellipsis),
    )
    // Remembered so the position survives recomposition; it only rises, from 0 to 3.
    var currentProgressTextIndex by remember { mutableIntStateOf(0) }
    // True shows the caption, and false starts its exit animation.
    var animateTrigger by remember { mutableStateOf(true) }

    val currentProgressText = progressTexts[currentProgressTextIndex]

    // Keyed on Unit, so it runs once per entry into composition and is not restarted by
    // recomposition.
    LaunchedEffect(Unit) {
        // Each pass waits 5000 ms, hides the text, waits 350 ms, then shows the next one, so
        // captions change at about 5350, 10700 and 16050 ms, and the loop ends when the index
        // reaches 3.
        while (currentProgressTextIndex < progressTexts.size - 1) {
            delay(5000)
            animateTrigger = false
            delay(animateDuration.toLong())
            // Advanced while hidden so the swap happens out of sight.
            currentProgressTextIndex++
            animateTrigger = true
        }
    }
    // Adds 20 dp on each side plus the top and bottom safe-content insets, keeping content clear
    // of system bars and cutouts.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .padding(
                horizontal = 20.dp,
                vertical = 0.dp,
            )
            .padding(
                top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding(),
                bottom = WindowInsets.safeContent.asPaddingValues().calculateBottomPadding(),
            ),
        contentAlignment = Alignment.Center
    ) {
        // A single Error anywhere in the list is enough, because the safe cast drops every other
        // state.
        if (states
                .asSequence()
                .mapNotNull { it as? HandlePresentationState.Error }
                .toList()
                .isNotEmpty()
        ) {
            // Receives every Error, in list order.
            ErrorHandleBlock(
                errors = states.asSequence()
                    .mapNotNull { it as? HandlePresentationState.Error }
                    .toList(),
            )
        } else {
            Column(
                modifier = Modifier.align(Alignment.Center),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 4.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    strokeCap = StrokeCap.Round,
                )

                // On enter the text slides down from one full height above while fading in, and on
                // exit it slides one full height down while fading out.
                AnimatedVisibility(
                    visible = animateTrigger,
                    enter = slideInVertically(
                        animationSpec = tween(
                            durationMillis = animateDuration,
                        ),
                    ) { toY -> -toY } + fadeIn(
                        animationSpec = tween(
                            durationMillis = animateDuration,
                        ),
                    ),
                    exit = slideOutVertically(
                        animationSpec = tween(
                            durationMillis = animateDuration,
                        ),
                    ) { toY -> toY } + fadeOut(
                        animationSpec = tween(
                            durationMillis = animateDuration,
                        ),
                    ),
                ) {
                    // The new caption is read on recomposition after the index changes, so it is
                    // the one that enters.
                    Text(
                        text = currentProgressText,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
        }
    }
}
