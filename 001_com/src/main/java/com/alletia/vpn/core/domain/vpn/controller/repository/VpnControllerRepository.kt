/*
 * Contract between the screens and the tunnel engine. Every command reports success or failure as
 * a Result, and state and errors arrive through flows.
 */
package com.alletia.vpn.core.domain.vpn.controller.repository

import com.alletia.shared.core.domain.model.vpn.controller.SubscriptionConnectionRequest
import com.alletia.shared.core.domain.model.vpn.controller.VpnUIState
import com.alletia.vpn.core.domain.vpn.api.model.ClientConnectionResult
import kotlinx.coroutines.flow.Flow

/**
 * Controls the tunnel: connect to a region node or a subscription config, disconnect, and
 * observe its state and session errors.
 */
interface VpnControllerRepository {
    /**
     * Starts the tunnel from a region connect's node configs and session.
     */
    suspend fun connect(connectionResult: ClientConnectionResult): Result<Unit>

    suspend fun connectSubscription(request: SubscriptionConnectionRequest): Result<Unit>

    suspend fun disconnect(): Result<Unit>

    fun observeVpnState(): Flow<VpnUIState>

    /** The last session or tunnel error code (a string-resource key); empty when none. */
    fun observeSessionError(): Flow<String?>

    /**
     * Clears the error that observeSessionError reports.
     */
    fun clearSessionError()

    fun resetState(): Result<Unit>
}
