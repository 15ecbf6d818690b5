/*
 * Links subscription screens to a shared subscription component for loading plans and the current
 * tariff, purchasing, acknowledging purchases and handling an auto-renewal warning. Every flow and
 * call is delegated, so the component holds all state, and this view model only closes the
 * component in onCleared.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.subscription.domain.model.CurrentTariff
import com.alletia.shared.feature.subscription.domain.model.PurchaseResult
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.shared.feature.subscription.presentation.SubscriptionComponent
import kotlinx.coroutines.flow.StateFlow

class SubscriptionViewModel(
  private val component: SubscriptionComponent,
) : ViewModel() {
  val plans: StateFlow<HandlePresentationState<List<StoreProduct>>> = component.plans
  val currentTariff: StateFlow<HandlePresentationState<CurrentTariff>> = component.currentTariff
  /**
   * Plain StateFlow without HandlePresentationState, so it always holds a PurchaseResult value and
   * keeps the last one until the component sets another.
   */
  val purchaseResult: StateFlow<PurchaseResult> = component.purchaseResult
  val autoRenewalWarning = component.autoRenewalWarning
  val autoRenewalWarningError = component.autoRenewalWarningError

  fun loadPlans() = component.loadPlans()
  fun loadCurrentTariff() = component.loadCurrentTariff()
  fun purchase(productId: String, userUuid: String) = component.purchase(productId, userUuid)
  /**
   * Accepts only a Completed result and suspends, so callers need a coroutine; success or failure
   * is reported through the returned Result.
   */
  suspend fun acknowledgePurchase(purchase: PurchaseResult.Completed): Result<Unit> =
    component.acknowledgePurchase(purchase)
  fun openSubscriptionsManager() = component.openSubscriptionsManager()
  fun checkAutoRenewalWarning() = component.checkAutoRenewalWarning()
  fun handleAutoRenewalWarning(openSubscriptionsManager: Boolean) =
    component.handleAutoRenewalWarning(openSubscriptionsManager)
  fun clearAutoRenewalWarningError() = component.clearAutoRenewalWarningError()
  fun resetPurchaseResult() = component.resetPurchaseResult()
  suspend fun logout(): Boolean = component.logout()

  override fun onCleared() {
    component.close()
    super.onCleared()
  }
}
