package com.alletia.shared.feature.subscription.domain.model

import kotlinx.serialization.Serializable

/**
 * A plan on sale, as `GET /v1/plans` lists it.
 */
@Serializable
data class StoreProduct(
    val productId: String,
    val displayName: String,
    val description: String,
    val price: Double,
    val currencySymbol: String,
    /** The price as the store formats it, with its currency. */
    val displayPrice: String,
    /** Null when the plan has no discount. */
    val discountPercentage: Double? = null,
    /** ISO-8601 period, e.g. "P1M", "P6M", "P1Y". */
    val subscriptionPeriod: String,
)
