/*
 * Reduces a server row's two status sources, a region's ping result and the loaded set of
 * unavailable regions, to one ServerStatus; the availability status fits as the ping mapping's
 * fallback.
 */
package com.alletia.shared.feature.home.presentation.model

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.vpn.coordinator.RegionPingResult

/** The status a server row shows. */
sealed interface ServerStatus {
    /**
     * Milliseconds taken from a successful ping.
     */
    data class Latency(val ms: Long) : ServerStatus

    data object Unavailable : ServerStatus

    data object Loading : ServerStatus

    data object Unknown : ServerStatus
}

/**
 * Availability of the loaded regions: the nodeKeys of the regions the server marks unavailable.
 */
data class RegionStatus(
    val unavailableNodeKeys: Set<String>,
)

/** A measured ping wins; with no ping for the region, [fallback] is used. */
fun RegionPingResult?.toServerStatus(fallback: ServerStatus): ServerStatus = when (this) {
    /**
     * There is no ping entry for the region, so the given fallback stands unchanged.
     */
    null -> fallback
    RegionPingResult.Loading -> ServerStatus.Loading
    is RegionPingResult.Success -> ServerStatus.Latency(latencyMs)
    is RegionPingResult.Failed -> ServerStatus.Unavailable
}

/** The region's status from the loaded availability: unavailable, loading, or not known. */
fun HandlePresentationState<RegionStatus>.serverStatus(nodeKey: String): ServerStatus = when (this) {
    is HandlePresentationState.Success ->
        if (nodeKey in data.unavailableNodeKeys) ServerStatus.Unavailable else ServerStatus.Unknown
    // While availability loads, every row shows Loading; any other state, such as Idle or Error,
    // gives Unknown.
    HandlePresentationState.Loading -> ServerStatus.Loading
    else -> ServerStatus.Unknown
}
