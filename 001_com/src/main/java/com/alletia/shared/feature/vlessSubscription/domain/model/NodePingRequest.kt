package com.alletia.shared.feature.vlessSubscription.domain.model

/**
 * One subscription config to probe: its id and its xray config (or single outbound) JSON.
 */
data class NodePingRequest(
    val configId: Long,
    val configJson: String,
)
