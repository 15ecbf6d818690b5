/*
 * Maps a plan's ISO period to the unit and count its price labels show, using java.time.Period to
 * parse it and whole months to decide the unit.
 */
package com.alletia.shared.feature.subscription.domain.util

import com.alletia.shared.feature.subscription.domain.model.SubscriptionPeriod
import com.alletia.shared.feature.subscription.domain.model.SubscriptionPeriodUnit
import java.time.Period

object SubscriptionPeriodParser {
    /**
     * Reads an ISO-8601 period ("P1M", "P6M", "P1Y", "P2Y", "P12M") as the labels show it: whole
     * years as [SubscriptionPeriodUnit.YEARS], six months as [SubscriptionPeriodUnit.HALF_YEAR],
     * anything else as a count of months. A malformed period throws DateTimeParseException.
     */
    fun parseIsoPeriod(period: String): SubscriptionPeriod {
        // toTotalMonths ignores days, so "P30D" gives 0 and becomes MONTHS 0, while "P1Y6M" gives
        // 18 and becomes MONTHS 18.
        val totalMonths = Period.parse(period).toTotalMonths().toInt()
        return when {
            // Years are tried first, so "P12M" reads as one year and "P24M" as two, not as months.
            totalMonths >= MONTHS_PER_YEAR && totalMonths % MONTHS_PER_YEAR == 0 ->
                SubscriptionPeriod(SubscriptionPeriodUnit.YEARS, totalMonths / MONTHS_PER_YEAR)

            totalMonths == MONTHS_PER_HALF_YEAR ->
                SubscriptionPeriod(SubscriptionPeriodUnit.HALF_YEAR, 1)

            else -> SubscriptionPeriod(SubscriptionPeriodUnit.MONTHS, totalMonths)
        }
    }

    private const val MONTHS_PER_YEAR = 12
    private const val MONTHS_PER_HALF_YEAR = 6
}
