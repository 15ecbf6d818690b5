/*
 * Holds the Pro screen's state in flows. Each public method fills them from one remote call
 * launched on its own IO scope. loadPlans and loadCurrentTariff go through Loading to Success or
 * Error, purchase writes purchaseResult, and checkAutoRenewalWarning sets the warning or its
 * error. The calls return at once and nothing orders them against each other, so when two loads of
 * the same kind overlap, the one that finishes last decides the state. close cancels the scope's
 * children but not the scope itself.
 */
package com.alletia.shared.feature.subscription.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.data.dataSource.network.ProjectApiRemoteDataSource
import com.alletia.shared.core.data.dataSource.network.errorMessage
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.feature.auth.data.AuthRepository
import com.alletia.shared.feature.subscription.domain.model.CurrentTariff
import com.alletia.shared.feature.subscription.domain.model.PurchaseResult
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.vpn.ui.util.openUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The Pro screen's data: plans on sale, the current tariff, purchases through the server's
 * billing, and the warning that a subscription will not renew. A purchase counts as paid only when
 * the server says so.
 */
class SubscriptionComponent(
    private val remoteDataSource: ProjectApiRemoteDataSource,
    private val authRepository: AuthRepository,
    private val stringProvider: StringProvider,
) {
    /**
     * With the SupervisorJob, one failed launch does not cancel the others or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _plans = MutableStateFlow<HandlePresentationState<List<StoreProduct>>>(HandlePresentationState.Idle)
    val plans: StateFlow<HandlePresentationState<List<StoreProduct>>> = _plans.asStateFlow()

    private val _currentTariff = MutableStateFlow<HandlePresentationState<CurrentTariff>>(HandlePresentationState.Idle)

    /** Idle also when the server has no tariff for the account. */
    val currentTariff: StateFlow<HandlePresentationState<CurrentTariff>> = _currentTariff.asStateFlow()

    /**
     * Keeps its last outcome until resetPurchaseResult or close sets it back to Idle, so an
     * observer resets it after acting on it.
     */
    private val _purchaseResult = MutableStateFlow<PurchaseResult>(PurchaseResult.Idle)
    val purchaseResult: StateFlow<PurchaseResult> = _purchaseResult.asStateFlow()

    /**
     * Set only by checkAutoRenewalWarning and cleared by handleAutoRenewalWarning; a failed check
     * leaves it as it was.
     */
    private val _autoRenewalWarning = MutableStateFlow(false)

    /** True while the subscription runs with auto-renewal off and the user has not settled it. */
    val autoRenewalWarning: StateFlow<Boolean> = _autoRenewalWarning.asStateFlow()

    private val _autoRenewalWarningError = MutableStateFlow<String?>(null)

    /** The message of a failed check or of a failed opening of the management page. */
    val autoRenewalWarningError: StateFlow<String?> = _autoRenewalWarningError.asStateFlow()

    fun loadPlans() {
        // Loading is set on the caller's thread before the launch, so observers see it at once,
        // before any network work.
        _plans.value = HandlePresentationState.Loading
        scope.launch {
            _plans.value = resultOf { remoteDataSource.getPlans() }.fold(
                onSuccess = { HandlePresentationState.Success(it) },
                onFailure = { HandlePresentationState.Error(stringProvider.errorMessage(it)) },
            )
        }
    }

    fun loadCurrentTariff() {
        _currentTariff.value = HandlePresentationState.Loading
        scope.launch {
            // A null tariff maps back to Idle rather than Error, so Idle means either not loaded
            // yet or no tariff.
            _currentTariff.value = resultOf { remoteDataSource.getCurrentTariff() }.fold(
                onSuccess = { tariff ->
                    if (tariff != null) HandlePresentationState.Success(tariff) else HandlePresentationState.Idle
                },
                onFailure = { HandlePresentationState.Error(stringProvider.errorMessage(it)) },
            )
        }
    }

    /**
     * Asks the server's billing to buy [productId] for [userUuid]. A "cancelled" answer becomes
     * [PurchaseResult.Cancelled]; every other answer, and a failed call, [PurchaseResult.Failed].
     */
    fun purchase(productId: String, userUuid: String) {
        // There is no Loading state here: purchaseResult keeps its previous value until the answer
        // arrives.
        scope.launch {
            // Example: the answer "cancelled" gives Cancelled; "pending" or any other string gives
            // Failed, as does a failed call.
            _purchaseResult.value = resultOf { remoteDataSource.purchase(productId, userUuid) }.fold(
                onSuccess = { status ->
                    if (status == STATUS_CANCELLED) PurchaseResult.Cancelled else PurchaseResult.Failed
                },
                onFailure = { PurchaseResult.Failed },
            )
        }
    }

    /** Reports a completed purchase to the server; its refusal comes back as a failure. */
    suspend fun acknowledgePurchase(purchase: PurchaseResult.Completed): Result<Unit> =
        resultOf { remoteDataSource.acknowledgePurchase(purchase.productId, purchase.purchaseToken) }

    /** Opens the account's subscription management page in the browser. */
    fun openSubscriptionsManager() {
        // Runs on the caller's thread; handleAutoRenewalWarning instead calls it inside the scope
        // so that a throw becomes an error message.
        openUrl(SUBSCRIPTIONS_MANAGER_URL)
    }

    /** Raises the warning when the profile's subscription runs with auto-renewal off. */
    fun checkAutoRenewalWarning() {
        scope.launch {
            // Uses the same "cancelled" string as purchase. Any other status lowers the warning,
            // so a renewed subscription hides it on the next check. A failure sets only the error
            // and leaves the warning as it was.
            resultOf { remoteDataSource.getProfile() }.fold(
                onSuccess = { profile ->
                    _autoRenewalWarning.value = profile.subscriptionStatus == STATUS_CANCELLED
                },
                onFailure = { _autoRenewalWarningError.value = stringProvider.errorMessage(it) },
            )
        }
    }

    /**
     * Settles the warning: it is dropped either way, and with [openSubscriptionsManager] the
     * management page opens so auto-renewal can be turned back on.
     */
    fun handleAutoRenewalWarning(openSubscriptionsManager: Boolean) {
        // Dropped before the page opens, so the warning stays down even if opening fails; only the
        // error flow reports that failure.
        _autoRenewalWarning.value = false
        if (openSubscriptionsManager) {
            scope.launch {
                // The this@ qualifier makes the call plainly the method and not the Boolean
                // parameter of the same name; resultOf turns a failure into the error message.
                resultOf { this@SubscriptionComponent.openSubscriptionsManager() }.onFailure {
                    _autoRenewalWarningError.value = stringProvider.errorMessage(it)
                }
            }
        }
    }

    /**
     * Called once the message has been shown; until then the same message stays in the flow.
     */
    fun clearAutoRenewalWarningError() {
        _autoRenewalWarningError.value = null
    }

    fun resetPurchaseResult() {
        _purchaseResult.value = PurchaseResult.Idle
    }

    /** Signs out as Settings does. */
    suspend fun logout(): Boolean = authRepository.logout()

    /**
     * Stops running loads and drops the purchase outcome, so a later Pro screen does not act on
     * it again. The component stays usable.
     */
    fun close() {
        // cancelChildren leaves the SupervisorJob active, so later calls can still launch. A load
        // cancelled after it set Loading stays Loading until it is loaded again.
        scope.coroutineContext.cancelChildren()
        _purchaseResult.value = PurchaseResult.Idle
    }

    private companion object {
        /**
         * Compared both with the purchase answer and with the profile's subscriptionStatus.
         */
        const val STATUS_CANCELLED = "cancelled"
        const val SUBSCRIPTIONS_MANAGER_URL = "https://vpnapp.example/ru/profile"
    }
}
