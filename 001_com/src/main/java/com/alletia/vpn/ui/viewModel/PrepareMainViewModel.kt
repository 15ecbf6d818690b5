/*
 * Wraps a shared preparation component for Android UI: the screen calls prepare() and observes
 * state, which the component owns.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.prepareMain.presentation.PrepareMainComponent
import kotlinx.coroutines.flow.StateFlow

class PrepareMainViewModel(
  private val component: PrepareMainComponent,
) : ViewModel() {
  val state: StateFlow<HandlePresentationState<Unit>> = component.state

  fun prepare() = component.prepare()

  override fun onCleared() {
    // Closing here ends the component's work together with this view model.
    component.close()
    super.onCleared()
  }
}
