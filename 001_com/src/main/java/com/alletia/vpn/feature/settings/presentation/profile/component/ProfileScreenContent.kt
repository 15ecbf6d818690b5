/*
 * Renders the profile screen as a vertical list of label/value rows covering email, account
 * status, an optional subscription line, an optional manage-subscription action and the consumed
 * traffic. The subscription text is worked out once before the list is built. It comes from the
 * current tariff if there is one, otherwise from the profile's own subscription fields. A private
 * composable helper joins the plan name, the localized "until" word, the expiry date and the
 * remaining time.
 */
package com.alletia.vpn.feature.settings.presentation.profile.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.soldebex.vpn.core.ui.util.format.formatTimeToTimeUnits
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.feature.subscription.domain.model.CurrentTariff
import com.alletia.vpn.core.util.format.TimeFormatter
import com.alletia.vpn.core.util.format.TrafficFormatter

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.profile_data_loaded_label
import alnelix.composeapp.generated.resources.profile_email_label
import alnelix.composeapp.generated.resources.profile_manage_subscription
import alnelix.composeapp.generated.resources.profile_status_label
import alnelix.composeapp.generated.resources.subscription_status_label
import alnelix.composeapp.generated.resources.subscription_until

/**
 * Rows appear in a fixed order, and the subscription row and the action row are added only when
 * their inputs are non-null.
 */
@Composable
fun ProfileScreenContent(
    modifier: Modifier = Modifier,
    userProfile: UserProfile,
    currentTariff: CurrentTariff?,
    onManageSubscription: (() -> Unit)? = null,
    navController: NavHostController
) {
    // The current tariff takes precedence over the subscription data stored in the profile
    val subscriptionStatusValue = when {
        currentTariff != null -> {
            // Copying expiresAt into a local lets the null check smart-cast it to String for the
            // helper call.
            val expiresAt = currentTariff.expiresAt
            if (expiresAt != null) {
                buildSubscriptionStatus(currentTariff.name, expiresAt)
            } else {
                // A tariff with no expiry shows just its name, with no date or remaining time.
                currentTariff.name
            }
        }

        // The profile fallback needs both status and expiry; if either is null, the value is null
        // and the subscription row is left out.
        userProfile.subscriptionStatus != null && userProfile.subscriptionExpiresAt != null -> {
            buildSubscriptionStatus(userProfile.subscriptionStatus!!, userProfile.subscriptionExpiresAt!!)
        }

        else -> null
    }

    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 20.dp),
        verticalArrangement = Arrangement.Top
    ) {
        item {
            ProfileDataRow(
                label = stringResource(Res.string.profile_email_label),
                value = userProfile.email
            )
        }

        item {
            ProfileDataRow(
                label = stringResource(Res.string.profile_status_label),
                value = userProfile.accountStatus
            )
        }

        // With a null value no item is emitted at all, so the list has no empty row.
        subscriptionStatusValue?.let { status ->
            item {
                ProfileDataRow(
                    label = stringResource(Res.string.subscription_status_label),
                    value = status
                )
            }
        }

        // The default null callback hides the action row.
        onManageSubscription?.let { callback ->
            item {
                ActionRow(
                    text = stringResource(Res.string.profile_manage_subscription),
                    onClick = callback
                )
            }
        }

        // For example, 1.5 GB becomes 1.5 × 1073741824 = 1610612736 bytes. A null total is shown
        // as 0 bytes, and toLong drops any fractional byte.
        item {
            // Traffic is reported in gigabytes; the formatter expects bytes
            ProfileDataRow(
                label = stringResource(Res.string.profile_data_loaded_label),
                value = TrafficFormatter.formatToString(
                    bytes = userProfile.dataConsumption.totalUsedGb?.let {
                        (it * 1024 * 1024 * 1024).toLong()
                    } ?: 0L)
            )
        }
    }
}

@Composable
private fun buildSubscriptionStatus(name: String, expiresAt: String): String {
    // Because stringResource needs a composition, this helper must be @Composable and can only be
    // called from composable code.
    val untilWord = stringResource(Res.string.subscription_until)

    val date = TimeFormatter.formatToDate(expiresAt)
    // The same expiry string is parsed twice, once for the displayed date and once as a Unix time
    // for the remaining-time difference.
    val time = TimeFormatter.formatToUnix(expiresAt)
    val timeDiffMillis = TimeFormatter.getTimeDiffMillis(time)
    val timeUnits = formatTimeToTimeUnits(timeDiffMillis)

    // Gives "<name> <until> <date> (<time units>)", with the time units taken from
    // formatTimeToTimeUnits.
    return "$name $untilWord $date ($timeUnits)"
}
