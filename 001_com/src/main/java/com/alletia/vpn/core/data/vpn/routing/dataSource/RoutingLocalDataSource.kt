/*
 * Declares the routing settings: reads return StateFlows, and each has a matching setter, plus the
 * DNS override property. getDns is the only read that can differ from what was stored.
 */
package com.alletia.vpn.core.data.vpn.routing.dataSource

import kotlinx.coroutines.flow.StateFlow

/**
 * The routing choices of the settings screens, kept in the app's settings store. Every read is a
 * flow that emits the stored value and again each time it is set. List values are comma lists
 * ("" = none).
 */
interface RoutingLocalDataSource {
    /**
     * The DNS address the tunnel uses: the stored choice, or the system property
     * [DNS_OVERRIDE_PROPERTY] when that is set. Never empty.
     */
    fun getDns(): StateFlow<String>

    /** The stored DNS choice as the DNS screen shows it (no override applied). */
    fun getSelectedDns(): StateFlow<String>

    /** The DoH URL, "" when none is chosen. */
    fun getDohDns(): StateFlow<String>

    /** Excluded domain zones (country codes), comma list. */
    fun getExcludedDomainZones(): StateFlow<String>

    /** Excluded geosite categories, comma list. */
    fun getExcludedGeoSites(): StateFlow<String>

    fun getAdBlockEnabled(): StateFlow<Boolean>

    fun getRoutingEnabled(): StateFlow<Boolean>

    /**
     * Stores the DNS choice. getSelectedDns follows it, and getDns does too unless the override
     * property is set.
     */
    fun setDns(dns: String)

    fun setDohDns(dohUrl: String)

    /**
     * Clears the stored DoH URL, so getDohDns emits the empty string.
     */
    fun removeDohDns()

    fun setExcludedDomainZones(zones: String)

    fun setExcludedGeoSites(geoSites: String)

    fun setAdBlockEnabled(enabled: Boolean)

    fun setRoutingEnabled(enabled: Boolean)

    companion object {
        /**
         * System property that, when set, replaces the stored DNS address read by the tunnel, so
         * runs and tests can point DNS at this machine.
         */
        const val DNS_OVERRIDE_PROPERTY = "vpn.dns.override"
    }
}
