/*
 * Exposes a user profile state and a refreshing flag from a shared component and forwards
 * refresh() to it; isRefreshing is a separate Boolean flow alongside the profile's own
 * presentation state.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.feature.account.presentation.UserComponent
import kotlinx.coroutines.flow.StateFlow

class UserViewModel(
  private val component: UserComponent,
) : ViewModel() {
  val user: StateFlow<HandlePresentationState<UserProfile>> = component.user
  val isRefreshing: StateFlow<Boolean> = component.isRefreshing

  fun refresh() = component.refresh()
}
