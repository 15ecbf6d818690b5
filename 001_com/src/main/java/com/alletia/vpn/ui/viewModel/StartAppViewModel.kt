/*
 * Starts the app through a shared component and republishes its start, config, auth, proxy,
 * privacy-consent and update-status values.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.startApp.presentation.StartAppComponent

class StartAppViewModel(
  private val component: StartAppComponent,
) : ViewModel() {
  val startApp = component.startApp
  val config = component.config
  val isAuth = component.isAuth
  val startProxy = component.startProxy
  val consentPrivacy = component.consentPrivacy
  val appUpdateStatus = component.appUpdateStatus

  fun startApp() = component.startApp()

  /**
   * The Boolean result and its rule for this version come from the component.
   */
  fun claimAppUpdatePrompt(version: String): Boolean = component.claimAppUpdatePrompt(version)
}
