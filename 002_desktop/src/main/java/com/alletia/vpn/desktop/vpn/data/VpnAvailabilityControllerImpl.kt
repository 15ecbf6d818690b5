/*
 * Starts and stops a local bootstrap HTTP proxy and records the port it listens on. startHttpProxy
 * resolves the bootstrap domain's TXT record through the DNS-over-HTTPS resolver and decodes it.
 * It then reads the stored DNS and DoH settings and hands all three to BootstrapProxyManager. When
 * the proxy starts, its inbound port is persisted. stopHttpProxy reverses this, and
 * connectionState simply wraps the manager's status flow.
 */
package com.alletia.vpn.desktop.vpn.data

import com.alletia.shared.core.common.variables.Constants
import com.alletia.shared.core.data.dataSource.network.ProxyLocalDataSource
import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import com.alletia.vpn.core.domain.network.dns.DnsTxtResolver
import com.alletia.vpn.core.domain.vpn.availability.model.XrayHttpProxyStatusState
import com.alletia.vpn.core.domain.vpn.availability.repository.VpnAvailabilityController
import com.alletia.vpn.desktop.vpn.engine.proxy.BootstrapProxyManager

import java.nio.charset.StandardCharsets
import java.util.Base64

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class VpnAvailabilityControllerImpl(
    private val dnsTxtResolver: DnsTxtResolver,
    private val routingLocalDataSource: RoutingLocalDataSource,
    private val bootstrapProxyManager: BootstrapProxyManager,
    private val proxyLocalDataSource: ProxyLocalDataSource,
): VpnAvailabilityController {
    override val connectionState: Flow<XrayHttpProxyStatusState> =
        bootstrapProxyManager.status.map { XrayHttpProxyStatusState(it) }

    /**
     * Runs on the IO dispatcher, and any thrown exception, including a Base64 decode error for a
     * malformed TXT value, is returned as Result.failure instead of propagating.
     */
    override suspend fun startHttpProxy(bootstrap: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            // The bootstrap domain's TXT record holds the Base64-encoded outbounds JSON
            val bootstrapOutboundsResult = dnsTxtResolver.resolve(
                dohDomain = Constants.RESOLVING_DOH_DNS,
                domain = bootstrap,
            )
            if (bootstrapOutboundsResult.isFailure) {
                return@withContext Result.failure(bootstrapOutboundsResult.exceptionOrNull() ?: Exception("Failed to resolve bootstrap"))
            }
            val bootstrapOutbounds = bootstrapOutboundsResult.getOrThrow().let {
                String(Base64.getDecoder().decode(it), StandardCharsets.UTF_8)
            }
            // first() takes one snapshot of each stored setting instead of following later
            // changes.
            val dns = routingLocalDataSource.getDns().first()
            val dohDns = routingLocalDataSource.getDohDns().first()
            val port = bootstrapProxyManager.start(
                bootstrapOutboundsJson = bootstrapOutbounds,
                dns = dns,
                dohUrl = dohDns,
            )
            // The port is saved only when start succeeded; the start error is otherwise passed
            // through unchanged.
            if (port.isSuccess) {
                proxyLocalDataSource.saveProxyInboundPort(port.getOrThrow())
            }
            if (port.isSuccess)
                Result.success(true)
            else
                Result.failure(port.exceptionOrNull()!!)
        } catch (ex: Exception) {
            Result.failure(ex)
        }
    }

    override suspend fun stopHttpProxy() {
        // The proxy is stopped before its stored port is cleared.
        bootstrapProxyManager.stop()
        proxyLocalDataSource.clearProxyInboundPort()
    }
}
