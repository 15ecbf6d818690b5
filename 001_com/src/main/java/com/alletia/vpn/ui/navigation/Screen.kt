/*
 * Defines the app's screens as a closed set of serializable destinations, where only CodeScreen
 * carries data.
 */
package com.alletia.vpn.ui.navigation

import kotlinx.serialization.Serializable

/**
 * Screen itself is not marked serializable, so each destination is encoded by its own concrete
 * type, not polymorphically.
 */
sealed class Screen {
    @Serializable
    data object StartAppScreen : Screen()

    @Serializable
    data object ConsentConfirmScreen : Screen()

    @Serializable
    data object AuthScreen : Screen()

    /**
     * refCode has a default and may be omitted, while email and sessionUuid must always be given.
     */
    @Serializable
    data class CodeScreen(
        val email: String,
        val sessionUuid: String,
        val refCode: String = ""
    ) : Screen()

    @Serializable
    data object PrepareMainScreen : Screen()

    @Serializable
    data object HomeScreen : Screen()

    @Serializable
    data object Pro : Screen()

    @Serializable
    data object Settings : Screen()

    @Serializable
    data object DNS : Screen()

    @Serializable
    data object RoutingSettingsScreen : Screen()

    @Serializable
    data object RoutingAppsScreen : Screen()

    @Serializable
    data object RoutingLinksScreen : Screen()

    @Serializable
    data object DomainZoneScreen : Screen()

    @Serializable
    data object GeositeBlock : Screen()
}
