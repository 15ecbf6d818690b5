/*
 * Passes the routing switch through to the data source: its flow is exposed unchanged and the two
 * setters write true or false, with no state kept here.
 */
package com.alletia.shared.feature.routing.presentation

import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import kotlinx.coroutines.flow.StateFlow

/** The routing switch of the network settings, kept in [RoutingLocalDataSource]. */
class NetworkSettingsComponent(
    private val routingLocalDataSource: RoutingLocalDataSource,
) {
    val routingEnabled: StateFlow<Boolean> = routingLocalDataSource.getRoutingEnabled()

    fun enableRouting() {
        routingLocalDataSource.setRoutingEnabled(true)
    }

    fun disableRouting() {
        routingLocalDataSource.setRoutingEnabled(false)
    }
}
