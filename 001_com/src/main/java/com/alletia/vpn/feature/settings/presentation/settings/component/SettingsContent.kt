/*
 * Settings screen entry point that passes every argument unchanged to SettingsLargeTabletContent,
 * which is called with no size check.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.vpn.feature.settings.presentation.settings.component.adaptive.SettingsLargeTabletContent.SettingsLargeTabletContent
import com.alletia.vpn.ui.model.settings.SettingsBottomSheetScreen
import com.alletia.vpn.ui.viewModel.LogsViewModel

/**
 * Holds no state of its own: callers own both navigation controllers, the current bottom-sheet
 * page and the profile state, and page changes and logout go out through the given callbacks.
 */
@Composable
fun SettingsContent(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    rootNavController: NavHostController,
    currentPage: SettingsBottomSheetScreen?,
    onChangeCurrentPage: (SettingsBottomSheetScreen) -> Unit,
    userProfile: HandlePresentationState<UserProfile>,
    logsViewModel: LogsViewModel,
    onLogout: () -> Unit,
) {
    // Each parameter, modifier included, is passed on by name, so a new parameter here must also
    // be added to SettingsLargeTabletContent.
    SettingsLargeTabletContent(
        modifier = modifier,
        navController = navController,
        rootNavController = rootNavController,
        currentPage = currentPage,
        onChangeCurrentPage = onChangeCurrentPage,
        userProfile = userProfile,
        logsViewModel = logsViewModel,
        onLogout = onLogout
    )
}
