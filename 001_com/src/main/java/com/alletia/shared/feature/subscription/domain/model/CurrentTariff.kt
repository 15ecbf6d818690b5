package com.alletia.shared.feature.subscription.domain.model

import kotlinx.serialization.Serializable

/**
 * The account's current tariff, as `GET /v1/tariff` returns it.
 */
@Serializable
data class CurrentTariff(
    val name: String,
    /** ISO-8601 instant; null when the tariff does not expire. */
    val expiresAt: String? = null,
)
