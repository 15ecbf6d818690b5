/*
 * Exposes DnsComponent's selected and DoH DNS values to Android UI and forwards setting either
 * one, or removing the DoH entry, to the component.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.routing.presentation.DnsComponent

class DnsViewModel(
    private val component: DnsComponent
) : ViewModel() {
    val selectedDns = component.selectedDns
    val dohDns = component.dohDns

    fun setSelectedDns(dns: String) = component.setSelectedDns(dns)
    fun setDohDns(dns: String) = component.setDohDns(dns)
    fun removeDohDns() = component.removeDohDns()

}
