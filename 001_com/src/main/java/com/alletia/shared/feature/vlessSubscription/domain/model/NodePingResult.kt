package com.alletia.shared.feature.vlessSubscription.domain.model

/**
 * The probe of one config: [latencyMs] on success, otherwise null with the [error] text.
 */
data class NodePingResult(
    val configId: Long,
    val latencyMs: Long?,
    val error: String?,
)
