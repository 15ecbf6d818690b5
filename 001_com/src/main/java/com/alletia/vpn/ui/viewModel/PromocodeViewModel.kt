/*
 * Passes promocode submission from the UI to a shared component and exposes its result flow; the
 * view model keeps no state of its own.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.account.domain.model.SendPromocodeResult
import com.alletia.shared.feature.account.presentation.PromocodeComponent
import kotlinx.coroutines.flow.StateFlow

class PromocodeViewModel(
  private val component: PromocodeComponent,
) : ViewModel() {
  val sendPromocodeResult: StateFlow<HandlePresentationState<SendPromocodeResult>> =
    component.sendPromocodeResult

  /**
   * Resets the result in the component; otherwise the StateFlow keeps its last value.
   */
  fun clearState() = component.clearState()

  fun sendPromocode(promocode: String) = component.sendPromocode(promocode)
}
