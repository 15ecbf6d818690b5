/*
 * Connects, disconnects and observes the desktop tunnel by delegating to a VpnManager. Both
 * connect paths push the stored routing settings into the manager before starting it, so the
 * tunnel starts with the current settings. State and session errors come straight from the
 * manager's flows, and state is mapped to a UI model.
 */
package com.alletia.vpn.desktop.vpn.data

import com.alletia.shared.core.data.mapper.vpn.toVpnUIState
import com.alletia.shared.core.domain.model.vpn.controller.SubscriptionConnectionRequest
import com.alletia.shared.core.domain.model.vpn.controller.VpnUIState
import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import com.alletia.vpn.core.domain.vpn.api.model.ClientConnectionResult
import com.alletia.vpn.core.domain.vpn.api.repository.MasterUrlProvider
import com.alletia.vpn.core.domain.vpn.controller.repository.VpnControllerRepository
import com.alletia.vpn.core.domain.vpn.routing.repository.LinksRoutingRepository
import com.alletia.vpn.desktop.vpn.engine.tunnel.VpnManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class VpnControllerRepositoryImpl(
    private val routingLocalDataSource: RoutingLocalDataSource,
    private val linksRoutingRepository: LinksRoutingRepository,
    private val masterUrlProvider: MasterUrlProvider,
    private val manager: VpnManager,
) : VpnControllerRepository {

    /**
     * Sets the node IP and region, applies routing, and resolves the master domain before start.
     * Start takes the config bundle, the session's uuid and expiration, and the region's node key,
     * and its Result is returned unchanged.
     */
    override suspend fun connect(connectionResult: ClientConnectionResult): Result<Unit> {
        manager.setIp(connectionResult.nodeIp)
        manager.setRegion(connectionResult.region)
        applyRoutingSettings()
        val masterDomain = masterUrlProvider.getMasterDomain()
        return manager.start(
            xrayConfigBundle = connectionResult.xrayConfigBundle,
            uuid = connectionResult.session.uuid,
            masterDomain = masterDomain,
            nodeKey = connectionResult.region.nodeKey,
            sessionExp = connectionResult.session.expiration,
        )
    }

    override suspend fun connectSubscription(request: SubscriptionConnectionRequest): Result<Unit> {
        // Overwrites any IP left by an earlier node connect; this path passes no region or master
        // domain.
        manager.setIp("")
        applyRoutingSettings()
        return manager.startSubscription(
            configJson = request.configJson,
        )
    }

    /**
     * Each setting is read once with first(), so only the values present at connect time reach the
     * manager.
     */
    private suspend fun applyRoutingSettings() {
        // The DoH URL is only set when non-empty; otherwise the manager is not called for it.
        routingLocalDataSource.getDohDns().first().takeIf { it.isNotEmpty() }
            ?.let { dohUrl -> manager.setDohUrl(dohUrl) }


        routingLocalDataSource.getDns().first().split(",")
            .map { it.trim() }
            .let { manager.setDnsServers(it) }

        // Only the domain of each stored link rule is passed on.
        linksRoutingRepository.all.first()
            .map { it.domain }
            .let { manager.setExcludedDomain(it) }

        routingLocalDataSource.getExcludedDomainZones().first()
            .toStoredList()
            .let { manager.setExcludedDomainZones(it) }

        // An empty setting gives an empty list rather than one blank entry.
        val excludedGeoSites: MutableList<String> = mutableListOf()
        routingLocalDataSource.getExcludedGeoSites().first()
            .takeIf { it.isNotEmpty() }
            ?.split(",")?.map { it.trim() }?.let { excludedGeoSites.addAll(it) }

        manager.setExcludedGeoSites(excludedGeoSites)

        val adBlockEnabled = routingLocalDataSource.getAdBlockEnabled().first()
        // Ad blocking is applied as a blocked geosite category.
        manager.setBlockedGeosites(if (adBlockEnabled) listOf(AD_BLOCK_GEOSITE) else emptyList())
    }

    /**
     * Splits on commas, trims and drops blanks, so "a, ,b " gives ["a", "b"].
     */
    private fun String.toStoredList(): List<String> =
        split(",")
            .map { it.trim() }
            .filter { it.isNotBlank() }

    override suspend fun disconnect(): Result<Unit> {
        return manager.stop()
    }

    override fun observeVpnState(): Flow<VpnUIState> {
        // Maps each state the manager emits to the UI model.
        return manager.vpnState.map { it.toVpnUIState() }
    }

    override fun observeSessionError(): Flow<String?> {
        return manager.sessionError
    }

    override fun clearSessionError() {
        manager.clearSessionError()
    }

    override fun resetState(): Result<Unit> {
        // Always succeeds without calling the manager.
        return Result.success(Unit)
    }

    private companion object {
        private const val AD_BLOCK_GEOSITE = "category-ads-all"
    }
}
