/*
 * Delegates VLESS subscription management to a shared component: import by URL, refresh, ping,
 * reorder, pin, collapse and delete, with flows for the list and import state. Per-item progress
 * is held as sets of ids, so the UI can mark several subscriptions or configs busy at once. Error
 * and success messages are nullable strings, which the matching clear methods reset.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.vlessSubscription.domain.model.VlessSubscription
import com.alletia.shared.feature.vlessSubscription.presentation.VlessSubscriptionsComponent
import kotlinx.coroutines.flow.StateFlow

class VlessSubscriptionsViewModel(
  private val component: VlessSubscriptionsComponent,
) : ViewModel() {

  val subscriptions: StateFlow<HandlePresentationState<List<VlessSubscription>>> =
    component.subscriptions
  val importState: StateFlow<HandlePresentationState<Unit>> = component.importState
  val refreshingIds: StateFlow<Set<Long>> = component.refreshingIds
  val pingingIds: StateFlow<Set<Long>> = component.pingingIds
  /**
   * Holds config ids, not subscription ids, matching pingConfig's argument.
   */
  val pingingConfigIds: StateFlow<Set<Long>> = component.pingingConfigIds
  val collapsedIds: StateFlow<Set<Long>> = component.collapsedIds
  val updateErrorMessage: StateFlow<String?> = component.updateErrorMessage
  val successMessage: StateFlow<String?> = component.successMessage

  fun import(url: String) = component.import(url)
  fun refresh(id: Long) = component.refresh(id)
  fun ping(id: Long) = component.ping(id)
  fun pingConfig(configId: Long) = component.pingConfig(configId)
  fun toggleCollapsed(id: Long) = component.toggleCollapsed(id)
  /**
   * The list order is the order passed on to the component.
   */
  fun reorder(orderedIds: List<Long>) = component.reorder(orderedIds)
  fun togglePinned(id: Long) = component.togglePinned(id)
  fun delete(id: Long) = component.delete(id)
  fun clearImportState() = component.clearImportState()
  fun clearUpdateError() = component.clearUpdateError()
  fun clearSuccessMessage() = component.clearSuccessMessage()
}
