/*
 * Turns a SubscriptionPeriod into localized display text for Compose UI, in a compact form and a
 * longer duration form. Both functions branch on the period's unit, then on whether count is one,
 * choosing either a singular resource or a plural resource formatted with count. Both call
 * stringResource, so they can only run inside composition.
 */
package com.alletia.vpn.ui.component.pro

import androidx.compose.runtime.Composable
import com.alletia.shared.feature.subscription.domain.model.SubscriptionPeriod
import com.alletia.shared.feature.subscription.domain.model.SubscriptionPeriodUnit
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.period_month_label
import alnelix.composeapp.generated.resources.period_month_short
import alnelix.composeapp.generated.resources.period_months_label
import alnelix.composeapp.generated.resources.period_months_short
import alnelix.composeapp.generated.resources.period_six_months_label
import alnelix.composeapp.generated.resources.period_six_months_short
import alnelix.composeapp.generated.resources.period_year_label
import alnelix.composeapp.generated.resources.period_year_short
import alnelix.composeapp.generated.resources.period_years_label
import alnelix.composeapp.generated.resources.period_years_short

/**
 * Localized short label for a [SubscriptionPeriod]: a single-unit string for a count of 1,
 * a count-formatted string otherwise, and a fixed string for a half-year period.
 */
@Composable
fun SubscriptionPeriod.shortLabel(): String = when (unit) {
    // This when has no else branch, so it must cover every unit; adding a unit means adding a
    // branch here and in durationLabel. A count of 3 passes 3 as the format argument.
    SubscriptionPeriodUnit.MONTHS ->
        if (count == 1) stringResource(Res.string.period_month_short)
        else stringResource(Res.string.period_months_short, count)
    // Count is never read here, so a half-year period always gets the same fixed text.
    SubscriptionPeriodUnit.HALF_YEAR -> stringResource(Res.string.period_six_months_short)
    SubscriptionPeriodUnit.YEARS ->
        if (count == 1) stringResource(Res.string.period_year_short)
        else stringResource(Res.string.period_years_short, count)
}

/**
 * Localized duration label for a [SubscriptionPeriod], built the same way as [shortLabel]
 * from the long-form strings.
 */
@Composable
fun SubscriptionPeriod.durationLabel(): String = when (unit) {
    SubscriptionPeriodUnit.MONTHS ->
        if (count == 1) stringResource(Res.string.period_month_label)
        else stringResource(Res.string.period_months_label, count)
    // As in shortLabel, count is ignored for the half-year unit.
    SubscriptionPeriodUnit.HALF_YEAR -> stringResource(Res.string.period_six_months_label)
    // A count of 2 selects the plural label with 2 as its argument.
    SubscriptionPeriodUnit.YEARS ->
        if (count == 1) stringResource(Res.string.period_year_label)
        else stringResource(Res.string.period_years_label, count)
}
