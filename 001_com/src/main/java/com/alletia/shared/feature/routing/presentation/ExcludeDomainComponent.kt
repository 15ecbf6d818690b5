/*
 * Keeps the stored comma list of excluded zones and an upper-case flow for the screen in step.
 * Each add or remove rereads storage and edits the list; store() then writes it back and
 * republishes it, so after construction the flow changes only there. The zone catalogue is read
 * separately on the scope, away from the caller's thread.
 */
package com.alletia.shared.feature.routing.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.routing.data.XrayGeoZonesReader
import com.alletia.shared.feature.routing.domain.model.XrayGeoZone
import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The domain-zone screen: the zones of the geo data and the ones excluded from the tunnel.
 * Excluded zones are shown by their country codes and stored lower case (the geo data's category
 * names), as [RoutingLocalDataSource]'s comma list that the tunnel reads.
 */
class ExcludeDomainComponent(
    private val routingLocalDataSource: RoutingLocalDataSource,
    private val geoZonesReader: XrayGeoZonesReader,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Seeded from storage at construction, e.g. stored "ru,cn" shows as [RU, CN].
     */
    private val _excludedGeoZones = MutableStateFlow(storedZones().map { it.uppercase() })
    val excludedGeoZones: StateFlow<List<String>> = _excludedGeoZones.asStateFlow()

    private val _geoZones =
        MutableStateFlow<HandlePresentationState<List<XrayGeoZone>>>(HandlePresentationState.Idle)
    val geoZones: StateFlow<HandlePresentationState<List<XrayGeoZone>>> = _geoZones.asStateFlow()

    /** Reads the zone list from the geo data. */
    fun getGeoZones() {
        _geoZones.value = HandlePresentationState.Loading
        scope.launch {
            // A read failure, such as a missing geo file, becomes an Error state rather than a
            // failed coroutine.
            _geoZones.value = runCatching { geoZonesReader.read() }.fold(
                onSuccess = { HandlePresentationState.Success(it) },
                onFailure = { HandlePresentationState.Error(it.message ?: it.toString()) },
            )
        }
    }

    fun removeGeoZone(zone: String) {
        // Matching ignores case, so removing "RU" drops a stored "ru"; every match goes.
        store(storedZones().filterNot { it.equals(zone, ignoreCase = true) })
    }

    fun addGeoZone(zone: String) {
        val stored = storedZones()
        // A zone already stored in any case is ignored, leaving storage and the flow untouched.
        if (stored.any { it.equals(zone, ignoreCase = true) }) return
        store(stored + zone.lowercase())
    }

    /**
     * Blank entries are dropped, so an empty stored string gives an empty list, not one empty
     * zone.
     */
    private fun storedZones(): List<String> =
        routingLocalDataSource.getExcludedDomainZones().value
            .split(",")
            .map { it.trim() }
            .filter { it.isNotEmpty() }

    private fun store(zones: List<String>) {
        routingLocalDataSource.setExcludedDomainZones(zones.joinToString(","))
        _excludedGeoZones.value = zones.map { it.uppercase() }
    }
}
