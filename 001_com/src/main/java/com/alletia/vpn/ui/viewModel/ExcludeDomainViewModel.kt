/*
 * Android ViewModel over ExcludeDomainComponent that exposes the available and excluded geo zones
 * and forwards fetching, adding and removing zones.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.routing.presentation.ExcludeDomainComponent

class ExcludeDomainViewModel(
    private val component: ExcludeDomainComponent
) : ViewModel() {

    val excludedGeoZones = component.excludedGeoZones
    val geoZones = component.geoZones

    /**
     * Forwards to the component's getGeoZones.
     */
    fun fetchGeoZones() = component.getGeoZones()

    fun removeGeoZone(zone: String) = component.removeGeoZone(zone)
    fun addGeoZone(zone: String) = component.addGeoZone(zone)
}
