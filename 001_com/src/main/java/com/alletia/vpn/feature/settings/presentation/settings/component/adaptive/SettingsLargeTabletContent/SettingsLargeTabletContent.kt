/*
 * Lays out the settings screen for large tablets as a two-pane row: a fixed-width column on the
 * left and the expanded content of the current page on the right. The left pane reports picks
 * through onChangeCurrentPage, and both panes render whatever currentPage and userProfile the
 * caller passes in.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component.adaptive.SettingsLargeTabletContent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.vpn.ui.component.settings.content.ExpandedSettingsContent
import com.alletia.vpn.ui.model.settings.SettingsBottomSheetScreen
import com.alletia.vpn.ui.viewModel.LogsViewModel

/**
 * rootNavController goes only to the left pane and navController only to the right pane;
 * logsViewModel is used only by the right pane.
 */
@Composable
fun SettingsLargeTabletContent(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    rootNavController: NavHostController,
    currentPage: SettingsBottomSheetScreen?,
    onChangeCurrentPage: (SettingsBottomSheetScreen) -> Unit,
    userProfile: HandlePresentationState<UserProfile>,
    logsViewModel: LogsViewModel,
    onLogout: () -> Unit
) {
    Row(
        modifier = modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The fixed 260.dp width is measured first, so the left column keeps its size however wide
        // the screen is.
        SettingsLargeTabletLeftContent(
            modifier = Modifier
                .width(260.dp),
            rootNavController = rootNavController,
            currentPage = currentPage,
            onChangeCurrentPage = onChangeCurrentPage,
            userProfile = userProfile,
            onLogout = onLogout
        )

        // Row hands later children only the width left over, so fillMaxSize here fills the rest of
        // the screen beside the 260.dp column.
        ExpandedSettingsContent(
            modifier = Modifier.fillMaxSize(),
            user = userProfile,
            currentPage = currentPage,
            navController = navController,
            logsViewModel = logsViewModel
        )
    }
}
