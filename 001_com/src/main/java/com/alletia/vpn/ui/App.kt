/*
 * Draws the app's root UI inside the app theme: a blocking update screen when an update is
 * required, otherwise the top-level navigation graph with a recommended-update dialog drawn over
 * it. The caller supplies the start destination, the presentation states for the start screen, the
 * update status, and a callback that is invoked with the version when the dialog is dismissed.
 * Nested navigation hosts and routes receive the root controller.
 */
package com.alletia.vpn.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.startApp.domain.model.AppUpdateStatus
import com.alletia.vpn.core.design_system.theme.SiriusAppTheme
import com.alletia.vpn.ui.component.common.RecommendedAppUpdateDialog
import com.alletia.vpn.ui.component.common.RequiredAppUpdateContent
import com.alletia.vpn.ui.navigation.AuthNavHost
import com.alletia.vpn.ui.navigation.HomeNavHost
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.route.ConfirmConsentRoute
import com.alletia.vpn.ui.route.PrepareMainRoute
import com.alletia.vpn.ui.route.StartAppRoute

@Composable
fun App(
    startDestination: Screen,
    states: List<HandlePresentationState<*>>,
    appUpdateStatus: AppUpdateStatus? = null,
    claimUpdatePrompt: (String) -> Boolean = { false },
    navController: NavHostController = rememberNavController(),
) {
    // Returning from this lambda on a required update skips the graph and the recommended dialog
    // entirely.
    SiriusAppTheme {
        if (appUpdateStatus?.isRequired == true) {
            RequiredAppUpdateContent(appUpdateStatus)
            return@SiriusAppTheme
        }
        // Destinations are typed Screen classes, so startDestination must be one of the five
        // registered below.
        NavHost(
            navController = navController,
            startDestination = startDestination,
        ) {
            composable<Screen.StartAppScreen> {
                StartAppRoute(states = states)
            }

            composable<Screen.ConsentConfirmScreen> {
                ConfirmConsentRoute(navController = navController)
            }

            composable<Screen.AuthScreen> {
                AuthNavHost(rootNavController = navController)
            }

            composable<Screen.PrepareMainScreen> {
                PrepareMainRoute(rootNavController = navController)
            }

            composable<Screen.HomeScreen> {
                HomeNavHost(rootNavController = navController)
            }
        }

        val recommendedVersion = appUpdateStatus?.latestVersion
        // Keyed on the version, so a new recommended version resets this flag to hidden before the
        // effect decides.
        var showRecommendedDialog by remember(recommendedVersion) { mutableStateOf(false) }
        // Not keyed, so it keeps the last shown version across version changes; plain remember
        // does not survive recreation.
        var presentedVersion by remember { mutableStateOf<String?>(null) }
        // Show the recommended-update dialog once per version, never over the start screen
        LaunchedEffect(recommendedVersion, startDestination) {
            // Example: starting on StartAppScreen with version "2.0" shows nothing; once
            // startDestination becomes HomeScreen, the effect reruns, sees null versus "2.0",
            // records it and shows the dialog.
            if (
                appUpdateStatus?.isRecommended == true &&
                startDestination != Screen.StartAppScreen &&
                presentedVersion != appUpdateStatus.latestVersion
            ) {
                presentedVersion = appUpdateStatus.latestVersion
                showRecommendedDialog = true
            }
        }

        // Placed after NavHost so the dialog composes above the current screen.
        if (appUpdateStatus?.isRecommended == true && showRecommendedDialog) {
            RecommendedAppUpdateDialog(
                status = appUpdateStatus,
                onDismiss = {
                    claimUpdatePrompt(appUpdateStatus.latestVersion)
                    showRecommendedDialog = false
                },
            )
        }
    }
}
