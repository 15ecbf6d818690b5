package com.alletia.shared.feature.vlessSubscription.domain.model

import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig

/**
 * An imported VLESS subscription with its configs. [updatedAt] is when it was last fetched
 * (epoch milliseconds). Pinned subscriptions are listed first.
 */
data class VlessSubscription(
    val id: Long,
    val name: String,
    val url: String,
    val configs: List<VlessConfig>,
    val isPinned: Boolean,
    val updatedAt: Long,
)
