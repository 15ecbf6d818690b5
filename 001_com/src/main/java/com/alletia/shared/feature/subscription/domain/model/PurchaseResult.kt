/*
 * The four outcomes of a purchase, observed from a state flow. Completed alone carries data: the
 * product id and token that the acknowledgement sends.
 */
package com.alletia.shared.feature.subscription.domain.model

/**
 * Outcome of the last purchase attempt. Only a purchase the server reports as paid is
 * [Completed]; this server's billing never does.
 */
sealed interface PurchaseResult {
    /** No purchase attempt to report. */
    data object Idle : PurchaseResult

    data class Completed(
        val productId: String,
        val purchaseToken: String,
    ) : PurchaseResult

    data object Cancelled : PurchaseResult

    data object Failed : PurchaseResult
}
