/*
 * Draws a 32 dp custom window title bar in Compose with two icon buttons at its right edge,
 * minimize and close. Each button only calls the callback the caller passes in, so the caller
 * decides what hiding or closing does to the window. The bar's background and icon colors switch
 * between light and dark theme values based on the system setting.
 */
package com.alletia.vpn.ui.component.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.design_system.theme.onSurfaceDark
import com.alletia.vpn.core.design_system.theme.onSurfaceLight
import com.alletia.vpn.core.design_system.theme.surfaceContainerDark
import com.alletia.vpn.core.design_system.theme.surfaceContainerLight

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.cd_close_window
import alnelix.composeapp.generated.resources.cd_minimize_window
import alnelix.composeapp.generated.resources.ic_fluent_dismiss_24_filled
import alnelix.composeapp.generated.resources.ic_fluent_subtract_24_filled

@Composable
fun TitleBar(
    onHide: () -> Unit,
    onClose: () -> Unit
) {
    // Both icons share this tint, and the background below uses the same dark theme check, so
    // icons always use the "on surface" color that matches their container.
    val contentColor = if (isSystemInDarkTheme()) onSurfaceDark else onSurfaceLight

    // Arrangement.End pushes both boxes to the right in declaration order, so minimize sits left
    // of close.
    Row(
        Modifier
            .fillMaxWidth()
            .height(32.dp)
            .background(
                if (isSystemInDarkTheme()) surfaceContainerDark else surfaceContainerLight
            ),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The whole 46 dp wide, full height box is the click target, not just the 14 dp icon, so a
        // click anywhere in that area calls onHide.
        Box(
            modifier = Modifier
                .width(46.dp)
                .fillMaxHeight()
                .clickable(onClick = onHide),
            contentAlignment = Alignment.Center
        ) {
            // The contentDescription comes from a string resource, giving screen readers a
            // localized label.
            Icon(
                painter = painterResource(Res.drawable.ic_fluent_subtract_24_filled),
                contentDescription = stringResource(Res.string.cd_minimize_window),
                modifier = Modifier.size(14.dp),
                tint = contentColor
            )
        }
        // Declared last, so close is the rightmost control.
        Box(
            modifier = Modifier
                .width(46.dp)
                .fillMaxHeight()
                .clickable(onClick = onClose),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(Res.drawable.ic_fluent_dismiss_24_filled),
                contentDescription = stringResource(Res.string.cd_close_window),
                modifier = Modifier.size(14.dp),
                tint = contentColor
            )
        }
    }
}
