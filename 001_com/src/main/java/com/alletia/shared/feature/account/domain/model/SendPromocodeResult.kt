package com.alletia.shared.feature.account.domain.model

/**
 * An accepted promo code: the server's message about what it granted.
 */
data class SendPromocodeResult(
    val message: String,
)
