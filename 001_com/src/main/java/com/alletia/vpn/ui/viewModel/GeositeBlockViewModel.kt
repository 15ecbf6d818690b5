/*
 * Exposes GeositeBlockComponent's excluded geosites to Android UI and forwards toggling a single
 * ad rule to the component.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.routing.presentation.GeositeBlockComponent

class GeositeBlockViewModel(
    private val component: GeositeBlockComponent
) : ViewModel() {

    val excludedGeosites = component.excludedGeosites

    fun toggleAdRule(adGeosite: String) = component.toggleAdRule(adGeosite)
}
