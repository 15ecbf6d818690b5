/*
 * Renders the home screen's route by collecting the home view model's state flows and choosing
 * what to show from the user profile state: the full home screen once the profile is loaded, an
 * error block if it failed, or a spinner while it is pending. A keyed effect asks the view model
 * to load regions once the user has a subscription. A dialog shows any permission or session error
 * above the content. The private helpers below turn screen actions into view model calls. Before a
 * region or main server action they send users whose profile has no subscription status to the Pro
 * screen.
 */
package com.alletia.vpn.ui.route

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.core.domain.model.billingApi.hasSubscription
import com.alletia.shared.core.domain.model.vpn.coordinator.SelectedServer
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.feature.home.presentation.model.HomeConnectionState
import com.alletia.shared.feature.home.presentation.model.HomeConnectionState.Connected
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.core.ui.component.errorHandle.ErrorHandleBlock
import com.alletia.vpn.feature.home.presentation.component.ConnectionErrorDialog
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.screen.HomeScreen
import com.alletia.vpn.ui.viewModel.HomeViewModel

/**
 * Callers pass the user state in, while every other piece of state comes from the view model's
 * flows.
 */
@Composable
fun HomeRoute(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    user: HandlePresentationState<UserProfile>,
    viewModel: HomeViewModel,
) {

    // Passed to HomeScreen so it can adapt its layout to the current window size.
    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass

    // Each collectAsState subscription recomposes this route whenever its flow emits a new value.
    val selectedServer by viewModel.selectedServer.collectAsState()
    val selectedServerType by viewModel.selectedConnectionType.collectAsState()
    val selectedServerStatus by viewModel.selectedServerStatus.collectAsState()
    val vpnUIState by viewModel.vpnUIState.collectAsState()
    val regions by viewModel.regionsState.collectAsState()
    val regionsStatus by viewModel.regionsStatus.collectAsState()
    val sessionErrorMessage by viewModel.sessionErrorMessage.collectAsState()
    val permissionErrorMessage by viewModel.permissionErrorMessage.collectAsState()
    val unavailableRegionsIds by viewModel.unavailableRegionsIds.collectAsState()
    val connectionState by viewModel.connectionState.collectAsState()
    val isRegionSelectionVisible by viewModel
        .isRegionSelectionVisible
        .collectAsState()

    // Only the user state gates the screen, so the all and filter checks below act on that single
    // entry.
    val presentationState = listOf(
        user
    )

    // Evaluates to false while the profile is loading or has failed, so region loading waits for a
    // loaded profile.
    val hasSubscription =
        (user as? HandlePresentationState.Success)?.data?.hasSubscription ?: false

    // Keyed on hasSubscription, so the effect runs on first composition and again only when the
    // flag flips. For example, false then true starts one load, and true then true does not start
    // another.
    LaunchedEffect(hasSubscription) {
        // Regions are read when the effect starts, so a regions state that is already Success
        // skips a second load.
        if (hasSubscription &&
            regions !is HandlePresentationState.Success
        ) {
            viewModel.loadRegions()
        }
    }



    // A permission error wins over a session error when both are set.
    val activityErrorMessage = permissionErrorMessage ?: sessionErrorMessage
    if (activityErrorMessage != null) {
        ConnectionErrorDialog(
            error = activityErrorMessage,
            onDismissRequest = {
                viewModel.clearPermissionError()
                viewModel.clearSessionError()
            }
        )
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center
    ) {
        // With one entry in the list, this is true exactly when the user state is Success.
        val isAllSuccess = presentationState.all {
            it is HandlePresentationState.Success
        }
        if (isAllSuccess) {
            // The cast of user to Success below cannot fail in this branch because isAllSuccess
            // already checked it.
            HomeScreen(
                modifier = modifier,
                windowSizeClass = windowSizeClass,
                navController = navController,
                selectedServer = selectedServer,
                selectedTab = selectedServerType,
                selectedServerStatus = selectedServerStatus,
                vpnUiState = vpnUIState,
                userProfileState = (user as HandlePresentationState.Success).data,
                regionsStatus = regionsStatus,
                regionsState = regions,
                unavailableRegionsIds = unavailableRegionsIds,
                isRegionSelectionVisible = isRegionSelectionVisible,
                connectionState = connectionState,
                onSelectRegion = { region, forceReconnect ->
                    connectToRegion(user, navController, viewModel, region, forceReconnect)
                },
                onSelectVlessServer = { config, forceReconnect ->
                    connectToVlessServer(viewModel, config, forceReconnect)
                },
                onPickRegion = { region ->
                    selectRegion(user, navController, viewModel, region)
                },
                onPickVlessServer = { config ->
                    viewModel.selectVlessServer(config)
                },
                onSelectTab = { type ->
                    viewModel.selectConnectionType(type)
                },
                onToggleConnection = {
                    toggleConnection(user, navController, viewModel, selectedServer, connectionState)
                },
                onReconnectToRegion = {
                    viewModel.reconnect()
                }
            )
        } else {
            // If the state is neither Success nor Error, the list is empty and the spinner shows
            // instead.
            val errorStates = presentationState.filterIsInstance<HandlePresentationState.Error>()
            if (errorStates.isNotEmpty()) {
                // Top and bottom padding come from the safe content insets so the error block
                // clears system bars and cutouts. The sides use a fixed 20dp.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            start = 20.dp,
                            top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding(),
                            end = 20.dp,
                            bottom = WindowInsets.safeContent.asPaddingValues()
                                .calculateBottomPadding(),
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    ErrorHandleBlock(errors = errorStates)
                }
            } else {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 4.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    strokeCap = StrokeCap.Round
                )
            }

        }
    }
}

/**
 * Requires user to be Success, otherwise the cast throws. It is reached only from HomeScreen
 * callbacks, which are built in the success branch.
 */
private fun connectToRegion(
    user: HandlePresentationState<UserProfile>,
    navController: NavHostController,
    viewModel: HomeViewModel,
    region: DNSRegion,
    forceReconnect: Boolean,
) {
    // A null subscription status sends the user to the Pro screen without selecting or connecting.
    if ((user as HandlePresentationState.Success).data.subscriptionStatus == null) {
        navController.navigate(Screen.Pro)
    } else {
        viewModel.selectAndConnectRegion(region, forceReconnect)
    }
}

/**
 * Unlike the region path, this path does no subscription check before it selects and connects.
 */
private fun connectToVlessServer(
    viewModel: HomeViewModel,
    config: VlessConfig,
    forceReconnect: Boolean,
) {
    viewModel.selectAndConnectVlessServer(config, forceReconnect)
}

/**
 * Applies the same subscription gate as connectToRegion but only selects the region, without
 * connecting.
 */
private fun selectRegion(
    user: HandlePresentationState<UserProfile>,
    navController: NavHostController,
    viewModel: HomeViewModel,
    region: DNSRegion,
) {
    if ((user as HandlePresentationState.Success).data.subscriptionStatus == null) {
        navController.navigate(Screen.Pro)
    } else {
        viewModel.selectRegion(region)
    }
}

/**
 * The selectedServer and connectionState arguments are the values captured at the last
 * recomposition.
 */
private fun toggleConnection(
    user: HandlePresentationState<UserProfile>,
    navController: NavHostController,
    viewModel: HomeViewModel,
    selectedServer: SelectedServer?,
    connectionState: HomeConnectionState,
) {
    // With nothing selected, a toggle does nothing.
    if (selectedServer == null) return

    // Only Main servers are gated here. Any other SelectedServer kind goes straight to connect or
    // disconnect.
    if (selectedServer is SelectedServer.Main) {
        val profile = (user as HandlePresentationState.Success).data
        if (profile.subscriptionStatus == null) {
            navController.navigate(Screen.Pro)
            return
        }
    }

    // Only Connected leads to a disconnect. Every other connection state calls connect.
    when (connectionState) {
        is Connected -> viewModel.disconnect()
        else -> viewModel.connect()
    }
}
