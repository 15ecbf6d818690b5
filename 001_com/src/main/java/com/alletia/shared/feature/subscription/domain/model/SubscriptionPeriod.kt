/*
 * The unit and count that a period label is built from; SubscriptionPeriodParser fills both.
 */
package com.alletia.shared.feature.subscription.domain.model

/**
 * A plan's billing period as the labels show it: [count] times [unit].
 */
data class SubscriptionPeriod(
    val unit: SubscriptionPeriodUnit,
    val count: Int,
)

enum class SubscriptionPeriodUnit {
    MONTHS,
    HALF_YEAR,
    YEARS,
}
