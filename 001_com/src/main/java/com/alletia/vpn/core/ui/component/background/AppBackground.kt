/*
 * Fills the available space with a backdrop chosen by the system theme. In dark mode it is a plain
 * box in the theme's low surface container color; otherwise it is the bundled background image,
 * stretched to fit.
 */
package com.alletia.vpn.core.ui.component.background

import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import org.jetbrains.compose.resources.painterResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.app_background

@Composable
fun AppBackground(
    modifier: Modifier = Modifier,
) {
    val isDark = isSystemInDarkTheme()
    if (isDark) {
        // The caller's modifier comes first in both branches, with fillMaxSize added after it, so
        // both backdrops always cover the full area.
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerLow)
        )
    } else {
        // The image has no content description because it is only decoration. FillBounds stretches
        // it to the bounds without keeping its aspect ratio.
        Image(
            painter = painterResource(Res.drawable.app_background),
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
            modifier = modifier.fillMaxSize(),
        )
    }
}
