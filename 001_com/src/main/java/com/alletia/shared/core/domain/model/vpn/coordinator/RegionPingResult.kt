/*
 * A region's ping runs as Loading, then ends as Success with its delay or Failed with a message.
 */
package com.alletia.shared.core.domain.model.vpn.coordinator

/** The last ping of a region: running, measured, or failed. */
sealed interface RegionPingResult {
    data object Loading : RegionPingResult

    data class Success(val latencyMs: Long) : RegionPingResult

    data class Failed(val message: String) : RegionPingResult
}
