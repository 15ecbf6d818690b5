/*
 * Shows one list of switched-on geosites built from two stored values, the comma list and the
 * ad-block flag. A toggle edits whichever value owns the category, then rebuilds the list from
 * storage, so after each toggle the flow matches what was written.
 */
package com.alletia.shared.feature.routing.presentation

import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The geosite-block screen: which geosite categories are switched on. The ad category is kept as
 * the ad-block flag of [RoutingLocalDataSource] (the tunnel adds it to the excluded geosites);
 * any other category is kept in the excluded geosite list.
 */
class GeositeBlockComponent(
    private val routingLocalDataSource: RoutingLocalDataSource,
) {
    private val _excludedGeosites = MutableStateFlow(readExcludedGeosites())
    val excludedGeosites: StateFlow<List<String>> = _excludedGeosites.asStateFlow()

    /** Switches [adGeosite] on when it is off and off when it is on. */
    fun toggleAdRule(adGeosite: String) {
        // The ad category only flips the flag and is never written into the comma list here.
        if (adGeosite == AD_BLOCK_GEOSITE) {
            routingLocalDataSource.setAdBlockEnabled(!routingLocalDataSource.getAdBlockEnabled().value)
        } else {
            val stored = storedGeosites()
            // Membership is exact and case-sensitive, e.g. toggling "x" turns [x, y] into [y] and
            // [y] into [y, x].
            val updated = if (adGeosite in stored) stored - adGeosite else stored + adGeosite
            routingLocalDataSource.setExcludedGeoSites(updated.joinToString(","))
        }
        _excludedGeosites.value = readExcludedGeosites()
    }

    private fun storedGeosites(): List<String> =
        routingLocalDataSource.getExcludedGeoSites().value
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }

    private fun readExcludedGeosites(): List<String> {
        // The ad category goes last, e.g. stored "a,b" with the flag on gives [a, b,
        // category-ads-all].
        val adBlock = if (routingLocalDataSource.getAdBlockEnabled().value) listOf(AD_BLOCK_GEOSITE) else emptyList()
        return storedGeosites() + adBlock
    }

    private companion object {
        const val AD_BLOCK_GEOSITE = "category-ads-all"
    }
}
