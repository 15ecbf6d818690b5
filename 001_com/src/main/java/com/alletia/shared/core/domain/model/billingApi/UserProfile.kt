/*
 * Decodes the profile answer, with defaults so that fields the server leaves out still decode, and
 * adds helpers that compare the status and tariff strings to fixed values.
 */
package com.alletia.shared.core.domain.model.billingApi

import kotlinx.serialization.Serializable

/**
 * The signed-in account as `GET /v1/profile` returns it.
 */
@Serializable
data class UserProfile(
    val userUuid: String,
    val email: String,
    /** "active" or "banned". */
    val accountStatus: String,
    /** Null without a subscription; "active" when it renews, "cancelled" when auto-renewal is off. */
    val subscriptionStatus: String? = null,
    /** ISO-8601 instant. */
    val subscriptionExpiresAt: String? = null,
    /** "paid", "gift", "free" or null. */
    val tariff: String? = null,
    val dataConsumption: DataConsumption = DataConsumption(),
)

/**
 * Defaults to no figure, so a profile without dataConsumption still decodes.
 */
@Serializable
data class DataConsumption(
    /** Traffic used, in gigabytes; null when the server has no figure. */
    val totalUsedGb: Double? = null,
)

/** The same test the screens make: any subscription status means a subscription. */
val UserProfile.hasSubscription: Boolean
    get() = subscriptionStatus != null

/**
 * Exact, case-sensitive match; any other status, such as "active", is not banned.
 */
fun UserProfile.isBanned(): Boolean = accountStatus == ACCOUNT_STATUS_BANNED

/**
 * Reads only tariff, independent of subscriptionStatus; a null tariff is neither free nor gift.
 */
fun UserProfile.isFreeTariff(): Boolean = tariff == TARIFF_FREE

fun UserProfile.isGiftSubscription(): Boolean = tariff == TARIFF_GIFT

private const val ACCOUNT_STATUS_BANNED = "banned"
private const val TARIFF_FREE = "free"
private const val TARIFF_GIFT = "gift"
