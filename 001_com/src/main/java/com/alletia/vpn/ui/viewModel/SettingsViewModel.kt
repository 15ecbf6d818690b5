/*
 * Exposes only logout from the shared settings component; it suspends, so callers need a
 * coroutine.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.settings.presentation.SettingsComponent

class SettingsViewModel(
  private val component: SettingsComponent,
) : ViewModel() {
  
  suspend fun logout(): Boolean {
    return component.logout()
  }
}
