/*
 * Renders the home screen by filling the available space with the theme's surface colour and
 * placing HomeContent inside it. The screen keeps no state of its own. The selected server, tab,
 * VPN UI state, connection state, user profile and region data all arrive as parameters. User
 * actions such as picking a region or VLESS server, switching tabs and toggling the connection go
 * back to the caller through the callbacks handed to HomeContent.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.window.core.layout.WindowSizeClass
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.core.domain.model.vpn.controller.ConnectionType
import com.alletia.shared.core.domain.model.vpn.controller.VpnUIState
import com.alletia.shared.core.domain.model.vpn.coordinator.SelectedServer
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.feature.home.presentation.model.HomeConnectionState
import com.alletia.shared.feature.home.presentation.model.RegionStatus
import com.alletia.shared.feature.home.presentation.model.ServerStatus
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.ui.component.home.content.HomeContent

/**
 * The caller owns every value shown here, so the screen changes only when the caller passes new
 * state. Compose then recomposes it with those inputs.
 */
@Composable
fun HomeScreen(
    modifier: Modifier = Modifier,
    windowSizeClass: WindowSizeClass,
    navController: NavHostController,
    selectedServer: SelectedServer?,
    selectedTab: ConnectionType,
    selectedServerStatus: ServerStatus,
    vpnUiState: VpnUIState,
    userProfileState: UserProfile,
    regionsStatus: HandlePresentationState<RegionStatus>,
    regionsState: HandlePresentationState<List<DNSRegion>>,
    unavailableRegionsIds: List<String>,
    isRegionSelectionVisible: Boolean,
    connectionState: HomeConnectionState,
    onSelectRegion: (DNSRegion, Boolean) -> Unit,
    onSelectVlessServer: (VlessConfig, Boolean) -> Unit,
    onPickRegion: (DNSRegion) -> Unit,
    onPickVlessServer: (VlessConfig) -> Unit,
    onSelectTab: (ConnectionType) -> Unit,
    onToggleConnection: () -> Unit,
    onReconnectToRegion: () -> Unit
) {
    // The caller's modifier comes first in the chain. Any padding it adds therefore sits outside
    // the painted surface, while fillMaxSize and background cover the space that is left.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // HomeContent gets a plain Modifier rather than the caller's, so the caller's modifier is
        // applied only once, on the outer Box.
        HomeContent(
            modifier = Modifier,
            navController = navController,
            selectedServer = selectedServer,
            vpnUiState = vpnUiState,
            connectionState = connectionState,
            userProfileState = userProfileState,
            regionsState = regionsState,
            regionsStatus = regionsStatus,
            selectedTab = selectedTab,
            onSelectTab = onSelectTab,
            onPickRegion = onPickRegion,
            onPickVlessServer = onPickVlessServer,
            onToggleConnection = onToggleConnection
        )
    }
}
