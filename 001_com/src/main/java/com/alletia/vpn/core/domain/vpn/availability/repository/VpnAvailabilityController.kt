/*
 * Contract for the bootstrap proxy's lifecycle: suspending calls start and stop it, and a flow
 * reports its status.
 */
package com.alletia.vpn.core.domain.vpn.availability.repository

import com.alletia.vpn.core.domain.vpn.availability.model.XrayHttpProxyStatusState
import kotlinx.coroutines.flow.Flow

/**
 * Starts and stops the bootstrap proxy through which the project's API is reached.
 */
interface VpnAvailabilityController {
    /**
     * Stream of the proxy's status, wrapped in XrayHttpProxyStatusState.
     */
    val connectionState: Flow<XrayHttpProxyStatusState>

    /**
     * Reads the outbounds from the TXT record of [bootstrap] and starts the proxy; the port is
     * stored for the API client. Failures come back as a failed Result.
     */
    suspend fun startHttpProxy(bootstrap: String): Result<Boolean>

    suspend fun stopHttpProxy()
}
