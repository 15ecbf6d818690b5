/*
 * Keeps one MutableStateFlow per setting, filled from AppDatabase when the object is built, and
 * writes through on each setter. The flows change only through these setters. So a value written
 * to the settings table by other code is not seen until a new instance is made.
 */
package com.alletia.vpn.core.data.vpn.routing.dataSource

import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource.Companion.DNS_OVERRIDE_PROPERTY
import com.alletia.vpn.core.database.AppDatabase
import com.alletia.vpn.core.domain.vpn.routing.model.ConnectionDNS
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * [RoutingLocalDataSource] over the settings table of [AppDatabase]. Each value is read once at
 * construction; a set writes the store first and then updates the flow.
 */
class RoutingLocalDataSourceImpl(
    private val database: AppDatabase,
) : RoutingLocalDataSource {

    /**
     * A missing row falls back to DEFAULT_DNS; the list settings fall back to the empty string.
     */
    private val dns = MutableStateFlow(database.getSetting(KEY_DNS) ?: DEFAULT_DNS)
    private val dohDns = MutableStateFlow(database.getSetting(KEY_DOH_DNS) ?: "")
    private val excludedDomainZones = MutableStateFlow(database.getSetting(KEY_EXCLUDED_ZONES) ?: "")
    private val excludedGeoSites = MutableStateFlow(database.getSetting(KEY_EXCLUDED_GEOSITES) ?: "")
    /**
     * String?.toBoolean() is true only for 'true' in any letter case, so a missing row reads as
     * false.
     */
    private val adBlockEnabled = MutableStateFlow(database.getSetting(KEY_AD_BLOCK).toBoolean())
    private val routingEnabled = MutableStateFlow(database.getSetting(KEY_ROUTING_ENABLED).toBoolean())

    override fun getDns(): StateFlow<String> {
        // A blank or whitespace-only property counts as unset after trim.
        val override = System.getProperty(DNS_OVERRIDE_PROPERTY)?.trim()
        // With the override set, each call gets a new flow holding that value, and that flow does
        // not follow setDns.
        return if (override.isNullOrEmpty()) dns.asStateFlow() else MutableStateFlow(override).asStateFlow()
    }

    override fun getSelectedDns(): StateFlow<String> = dns.asStateFlow()

    override fun getDohDns(): StateFlow<String> = dohDns.asStateFlow()

    override fun getExcludedDomainZones(): StateFlow<String> = excludedDomainZones.asStateFlow()

    override fun getExcludedGeoSites(): StateFlow<String> = excludedGeoSites.asStateFlow()

    override fun getAdBlockEnabled(): StateFlow<Boolean> = adBlockEnabled.asStateFlow()

    override fun getRoutingEnabled(): StateFlow<Boolean> = routingEnabled.asStateFlow()

    override fun setDns(dns: String) = store(KEY_DNS, dns, this.dns)

    override fun setDohDns(dohUrl: String) = store(KEY_DOH_DNS, dohUrl, dohDns)

    /**
     * Deletes the row instead of storing an empty string; either way the value reads back as ''
     * after a restart.
     */
    override fun removeDohDns() {
        database.removeSetting(KEY_DOH_DNS)
        dohDns.value = ""
    }

    override fun setExcludedDomainZones(zones: String) = store(KEY_EXCLUDED_ZONES, zones, excludedDomainZones)

    override fun setExcludedGeoSites(geoSites: String) = store(KEY_EXCLUDED_GEOSITES, geoSites, excludedGeoSites)

    override fun setAdBlockEnabled(enabled: Boolean) = store(KEY_AD_BLOCK, enabled, adBlockEnabled)

    override fun setRoutingEnabled(enabled: Boolean) = store(KEY_ROUTING_ENABLED, enabled, routingEnabled)

    /**
     * The database is written before the flow, so a write that throws leaves the flow unchanged.
     * Booleans are stored as 'true' or 'false', which toBoolean reads back.
     */
    private fun <T> store(key: String, value: T, flow: MutableStateFlow<T>) {
        database.putSetting(key, value.toString())
        flow.value = value
    }

    private companion object {
        const val KEY_DNS = "routing.dns"
        const val KEY_DOH_DNS = "routing.doh_dns"
        const val KEY_EXCLUDED_ZONES = "routing.excluded_domain_zones"
        const val KEY_EXCLUDED_GEOSITES = "routing.excluded_geosites"
        const val KEY_AD_BLOCK = "routing.ad_block_enabled"
        const val KEY_ROUTING_ENABLED = "routing.enabled"

        /** With nothing chosen yet, the first provider of the DNS screen is used. */
        val DEFAULT_DNS = ConnectionDNS.entries.first().primaryDns
    }
}
