/*
 * Android ViewModel for the home screen that passes HomeComponent through unchanged: every
 * property is the component's own object, and every method is a one-line delegate. The UI reads
 * connection, region, server, ping and error state from here. It drives region loading, pinging
 * and selection, connection type, and connect, disconnect or reconnect through the forwarding
 * calls.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.core.domain.model.vpn.controller.ConnectionType
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.feature.home.presentation.HomeComponent
import com.alletia.vpn.core.domain.common.model.DNSRegion

class HomeViewModel(
    private val component: HomeComponent
) : ViewModel() {
    
    /**
     * Each property is read once at construction, so it keeps the object the component held then
     * rather than following any later reassignment.
     */
    val vpnUIState = component.vpnUIState
    val selectedServer = component.selectedServer
    val selectedServerStatus = component.selectedServerStatus
    val selectedConnectionType = component.selectedConnectionType
    val regionsState = component.regionsState
    val regionsStatus = component.regionsStatus
    val unavailableRegionsIds = component.unavailableRegionsIds
    val regionPings = component.regionPings
    val connectionState = component.connectionState
    val isRegionSelectionVisible = component.isRegionSelectionVisible
    val sessionErrorMessage = component.sessionErrorMessage
    val permissionErrorMessage = component.permissionErrorMessage
    
    fun loadRegions() = component.loadRegions()
    fun clearSessionError() = component.clearSessionError()
    fun clearPermissionError() = component.clearPermissionError()
    fun pingRegion(region: DNSRegion) = component.pingRegion(region)
    fun selectRegion(region: DNSRegion) = component.selectRegion(region)
    fun selectVlessServer(config: VlessConfig) = component.selectVlessServer(config)
    /**
     * The reconnect flag is passed through untouched; the component decides how it is used.
     */
    fun selectAndConnectRegion(region: DNSRegion, reconnect: Boolean) = component.selectAndConnectRegion(region, reconnect)
    fun selectAndConnectVlessServer(
        config: VlessConfig,
        reconnect: Boolean
    ) = component.selectAndConnectVlessServer(config, reconnect)
    fun selectConnectionType(type: ConnectionType) = component.selectConnectionType(type)
    fun connect() = component.connect()
    fun disconnect() = component.disconnect()
    fun reconnect() = component.reconnect()
}
