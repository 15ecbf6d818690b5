/*
 * Two pure helpers for plan prices: one recovers the undiscounted amount and the other prints an
 * amount as plain text.
 */
package com.alletia.shared.feature.subscription.domain.util

import java.math.BigDecimal
import java.math.RoundingMode

object SubscriptionPricing {
    /**
     * The price before a [discountPercentage] % discount that left [price]:
     * price / (1 - discount / 100). E.g. 4.99 at 50 % gives 9.98.
     */
    fun listPriceBeforeDiscount(price: Double, discountPercentage: Double): Double =
        price / (1 - discountPercentage / 100)

    /**
     * The amount rounded half-up to cents, without trailing zeros or exponent: 9.98, 10, 12.5.
     */
    fun formatPlain(value: Double): String =
        BigDecimal.valueOf(value)
            .setScale(CENT_DIGITS, RoundingMode.HALF_UP)
            .stripTrailingZeros()
            .toPlainString()

    /**
     * toPlainString is needed because stripping 10.00 leaves 1E+1, which toPlainString prints as
     * "10".
     */
    private const val CENT_DIGITS = 2
}
