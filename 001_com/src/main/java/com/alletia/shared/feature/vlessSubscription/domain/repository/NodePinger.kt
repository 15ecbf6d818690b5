/*
 * Declares one batch probe of subscription configs: the whole list goes in one call and comes back
 * either as per-config results or as one failure.
 */
package com.alletia.shared.feature.vlessSubscription.domain.repository

import com.alletia.shared.feature.vlessSubscription.domain.model.NodePingRequest
import com.alletia.shared.feature.vlessSubscription.domain.model.NodePingResult

/**
 * Probes subscription configs, all at once. A request whose config holds no outbound is left
 * out of the results.
 */
interface NodePinger {
    suspend fun ping(requests: List<NodePingRequest>): Result<List<NodePingResult>>
}
