/*
 * Turns a duration in milliseconds into a count in one unit (years, months, days or hours),
 * picking the largest unit that reaches one and dropping the remainder. The one/few/many strings
 * for all four units are loaded first. The chosen count then goes to timePlural to select its
 * grammatical form.
 */
package com.soldebex.vpn.core.ui.util.format

import androidx.compose.runtime.Composable
import java.util.concurrent.TimeUnit
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.day_few
import alnelix.composeapp.generated.resources.day_many
import alnelix.composeapp.generated.resources.day_one
import alnelix.composeapp.generated.resources.time_hour_few
import alnelix.composeapp.generated.resources.time_hour_many
import alnelix.composeapp.generated.resources.time_hour_one
import alnelix.composeapp.generated.resources.time_month_few
import alnelix.composeapp.generated.resources.time_month_many
import alnelix.composeapp.generated.resources.time_month_one
import alnelix.composeapp.generated.resources.time_year_few
import alnelix.composeapp.generated.resources.time_year_many
import alnelix.composeapp.generated.resources.time_year_one

@Composable
fun formatTimeToTimeUnits(time: Long): String {
    // toDays truncates, so 47 hours counts as 1 day. A negative duration fails every day check and
    // ends in the hours branch.
    val days = TimeUnit.MILLISECONDS.toDays(time)

    val yearOne = stringResource(Res.string.time_year_one)
    val yearFew = stringResource(Res.string.time_year_few)
    val yearMany = stringResource(Res.string.time_year_many)

    val monthOne = stringResource(Res.string.time_month_one)
    val monthFew = stringResource(Res.string.time_month_few)
    val monthMany = stringResource(Res.string.time_month_many)

    val dayOne = stringResource(Res.string.day_one)
    val dayFew = stringResource(Res.string.day_few)
    val dayMany = stringResource(Res.string.day_many)

    val hourOne = stringResource(Res.string.time_hour_one)
    val hourFew = stringResource(Res.string.time_hour_few)
    val hourMany = stringResource(Res.string.time_hour_many)

    return when {
        // Fixed lengths of 365 and 30 days are used, so 400 days gives 1 year and 59 days gives 1
        // month.
        days >= 365 -> {
            val years = (days / 365)
            "$years ${timePlural(years.toInt(), yearOne, yearFew, yearMany)}"
        }

        days >= 30 -> {
            val months = (days / 30)
            "$months ${timePlural(months.toInt(), monthOne, monthFew, monthMany)}"
        }

        days >= 1 -> "$days ${timePlural(days.toInt(), dayOne, dayFew, dayMany)}"
        else -> {
            // Under one day the count is whole hours, so 59 minutes becomes 0 hours, and
            // timePlural gives the many form.
            val hours = TimeUnit.MILLISECONDS.toHours(time)
            "$hours ${timePlural(hours.toInt(), hourOne, hourFew, hourMany)}"
        }
    }
}
