/*
 * Android ViewModel over NetworkSettingsComponent that exposes whether routing is enabled as a
 * StateFlow and forwards enabling and disabling to the component.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.routing.presentation.NetworkSettingsComponent
import kotlinx.coroutines.flow.StateFlow

class NetworkSettingsViewModel(
    private val component: NetworkSettingsComponent
) : ViewModel() {

    val routingEnabled: StateFlow<Boolean> = component.routingEnabled

    fun enableRouting() = component.enableRouting()
    fun disableRouting() = component.disableRouting()
}
