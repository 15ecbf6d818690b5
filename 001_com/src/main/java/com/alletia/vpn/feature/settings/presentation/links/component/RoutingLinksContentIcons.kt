/*
 * Supplies a ready-made icon for the remove action of the routing-links list. It draws a minus in
 * the theme's primary colour, with a localized description for accessibility services.
 */
package com.alletia.vpn.feature.settings.presentation.links.component

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.cd_remove_from_routing_exceptions
import alnelix.composeapp.generated.resources.minus

/**
 * Holds one shared icon lambda for the remove-from-routing-exceptions action, built once, so
 * callers reuse the same instance instead of allocating a new one per recomposition.
 */
object RoutingLinksContentIcons {
    /**
     * The lambda calls painterResource, stringResource and MaterialTheme only when a caller
     * invokes it inside composition, so the icon still follows the current theme and locale.
     */
    internal val removeIcon: @Composable () -> Unit = {
        Icon(painter = painterResource(Res.drawable.minus), contentDescription = stringResource(Res.string.cd_remove_from_routing_exceptions), tint = MaterialTheme.colorScheme.primary)
    }
}
