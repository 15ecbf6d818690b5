/*
 * Holds no state of its own: the flows are the data source's, and each setter writes straight
 * through, so the screen sees edits via those same flows.
 */
package com.alletia.shared.feature.routing.presentation

import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import kotlinx.coroutines.flow.StateFlow

/**
 * The DNS screen's state: the chosen DNS address and the DoH URL, both kept in
 * [RoutingLocalDataSource], which the tunnel reads on its next connect.
 */
class DnsComponent(
    private val routingLocalDataSource: RoutingLocalDataSource,
) {
    val selectedDns: StateFlow<String> = routingLocalDataSource.getSelectedDns()
    val dohDns: StateFlow<String> = routingLocalDataSource.getDohDns()

    fun setSelectedDns(dns: String) {
        routingLocalDataSource.setDns(dns)
    }

    fun setDohDns(dns: String) {
        routingLocalDataSource.setDohDns(dns)
    }

    /**
     * What dohDns emits afterwards is decided by the data source.
     */
    fun removeDohDns() {
        routingLocalDataSource.removeDohDns()
    }
}
