/*
 * Draws a full-width top bar with a pro-status button pinned to the start edge and an icon-only
 * settings button pinned to the end edge, each navigating through the given NavHostController,
 * with an optional logo centered between them.
 */
package com.alletia.vpn.core.ui.component.TopBar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.alletia.vpn.core.ui.component.button.GlassmorphismButton
import com.alletia.vpn.ui.navigation.Screen
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.crown
import alnelix.composeapp.generated.resources.pro_status
import alnelix.composeapp.generated.resources.settings
import alnelix.composeapp.generated.resources.sirius_logo_text

/**
 * showLogo defaults to false, so callers get only the two buttons unless they opt in.
 */
@Composable
fun SettingsTopBar(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    showLogo: Boolean = false
) {

    // Every child sets its own align, so contentAlignment does not place any of them.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Both buttons share the 74dp minimum width.
        GlassmorphismButton(
            modifier = Modifier
                .widthIn(min = 74.dp)
                .align(Alignment.CenterStart),
            icon = Res.drawable.crown,
            text = stringResource(Res.string.pro_status),
            onClick = {
                navController.navigate(Screen.Pro)
            }
        )

        // A Box reserves no space between children, so the logo is centered on the whole padded
        // bar rather than in the gap between the buttons.
        if (showLogo) {
            // A null contentDescription marks the logo as decorative, and tinting with onSurface
            // makes it follow the theme's colors.
            Image(
                painter = painterResource(Res.drawable.sirius_logo_text),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.Center),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface)
            )
        }

        // No text is passed here, unlike the start button, so only the settings icon is shown.
        GlassmorphismButton(
            modifier = Modifier
                .widthIn(min = 74.dp)
                .align(Alignment.CenterEnd),
            icon = Res.drawable.settings,
            onClick = {
                navController.navigate(Screen.Settings)
            }
        )
    }
}
