/*
 * Lays out the home screen as one row with two equal-width panes: a server picker and a connection
 * controller. It pulls the loaded region list and the selected server apart into the values the
 * picker needs. Callbacks are passed through unchanged, except the subscription action, which
 * navigates to the Pro screen. All state comes from the caller, and nothing is stored here.
 */
package com.alletia.vpn.ui.component.home.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.core.domain.model.vpn.controller.ConnectionType
import com.alletia.shared.core.domain.model.vpn.controller.VpnUIState
import com.alletia.shared.core.domain.model.vpn.coordinator.SelectedServer
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.feature.home.presentation.model.HomeConnectionState
import com.alletia.shared.feature.home.presentation.model.RegionStatus
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.ui.component.home.content.connectionController.ConnectionController
import com.alletia.vpn.ui.component.home.content.serverSelection.ServerSelection
import com.alletia.vpn.ui.navigation.Screen

@Composable
fun HomeContent(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    selectedServer: SelectedServer?,
    vpnUiState: VpnUIState,
    connectionState: HomeConnectionState,
    userProfileState: UserProfile,
    regionsState: HandlePresentationState<List<DNSRegion>>,
    regionsStatus: HandlePresentationState<RegionStatus>,
    selectedTab: ConnectionType,
    onSelectTab: (ConnectionType) -> Unit,
    onPickRegion: (DNSRegion) -> Unit,
    onPickVlessServer: (VlessConfig) -> Unit,
    onToggleConnection: () -> Unit
) {
    // This is null unless the regions load succeeded, so while loading or after an error no region
    // is shown as selected.
    val regionsList = (regionsState as? HandlePresentationState.Success)?.data
    // Only a Main server gives a key to match. For a Subscription server or no server, the key
    // compared is null, so only a region whose nodeKey is null could match.
    val currentRegion = regionsList?.find { it.nodeKey == (selectedServer as? SelectedServer.Main)?.regionKey }
    Row(
        modifier = modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Both children get weight 1f, so each takes half of the row's width.
        ServerSelection(
            modifier = Modifier.weight(
                weight = 1f
            ),
            userProfile = userProfileState,
            selectedRegion = currentRegion,
            selectedConfigId = (selectedServer as? SelectedServer.Subscription)?.configId,
            regionsState = regionsState,
            regionsStatus = regionsStatus,
            selectedTab = selectedTab,
            onTabSelected = onSelectTab,
            onRegionSelected = onPickRegion,
            onVlessServerSelected = onPickVlessServer,
            onSubscriptionClick = { navController.navigate(  route = Screen.Pro)  }
        )

        // Unlike the picker, the controller receives the raw selected server and the
        // NavHostController itself.
        ConnectionController(
            modifier = Modifier.weight(
                weight = 1f
            ),
            navController = navController,
            vpnUiState = vpnUiState,
            selectedServer = selectedServer,
            connectionState = connectionState,
            userProfileState = userProfileState,
            onToggleConnection = onToggleConnection
        )
    }
}
