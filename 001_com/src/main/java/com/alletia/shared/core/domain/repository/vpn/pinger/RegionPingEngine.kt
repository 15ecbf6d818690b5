package com.alletia.shared.core.domain.repository.vpn.pinger

import com.alletia.shared.core.domain.model.vpn.pinger.RegionPingNode

/**
 * Measures a region: probes its nodes and gives the best delay in milliseconds.
 */
interface RegionPingEngine {
    /** The lowest delay of the alive nodes; a failure when none answers or [nodes] is empty. */
    suspend fun ping(nodes: List<RegionPingNode>): Result<Long>
}
