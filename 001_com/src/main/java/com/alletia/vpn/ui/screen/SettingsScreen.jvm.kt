/*
 * Builds the settings screen as a full-size column: a title bar on top, then SettingsContent below
 * it. The screen keeps no state of its own; the page selection, profile state, logs view model and
 * logout callback come from the caller and pass straight through to SettingsContent. The back
 * action pops the nested navController, not rootNavController.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.window.core.layout.WindowSizeClass
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.vpn.core.ui.component.TopBar.TitleTopBar
import com.alletia.vpn.feature.settings.presentation.settings.component.SettingsContent
import com.alletia.vpn.ui.model.settings.SettingsBottomSheetScreen
import com.alletia.vpn.ui.viewModel.LogsViewModel
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.settings_title

/**
 * The caller owns the bottom-sheet page: currentPage, nullable, is forwarded as is, and changes
 * only take effect once the caller updates it through onChangeCurrentPage.
 */
@Composable
fun SettingsScreen(
    modifier: Modifier = Modifier,
    windowSizeClass: WindowSizeClass,
    rootNavController: NavHostController,
    navController: NavHostController,
    currentPage: SettingsBottomSheetScreen?,
    onChangeCurrentPage: (SettingsBottomSheetScreen) -> Unit,
    userProfile: HandlePresentationState<UserProfile>,
    logsViewModel: LogsViewModel,
    onLogout: () -> Unit,
) {
    // Background comes before padding in the modifier chain, so the surface colour also fills the
    // top and bottom inset areas and is not cut short by the padding.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            // Only the vertical safe-content insets are applied
            .padding(
                top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding(),
                bottom = WindowInsets.safeContent.asPaddingValues().calculateBottomPadding()
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // remember keyed on navController gives TitleTopBar the same lambda across recompositions
        // and builds a new one only when the controller changes; the result of popBackStack is
        // ignored.
        TitleTopBar(
            title = stringResource(Res.string.settings_title),
            onBack = remember(navController) { { navController.popBackStack() } },
        )

        // Both controllers and the profile state are handed over unchanged, so any navigation or
        // loading-state handling happens inside SettingsContent.
        SettingsContent(
            rootNavController = rootNavController,
            navController = navController,
            currentPage = currentPage,
            onChangeCurrentPage = onChangeCurrentPage,
            userProfile = userProfile,
            onLogout = onLogout,
            logsViewModel = logsViewModel,
        )
    }
}
