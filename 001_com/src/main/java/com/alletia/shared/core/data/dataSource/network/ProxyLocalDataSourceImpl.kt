/*
 * Stores the bootstrap proxy port as a settings entry and serves it as the proxy of the project
 * API's clients. proxy() rereads the entry on every call and delegates to
 * FixedProxyInboundPortProvider.
 */
package com.alletia.shared.core.data.dataSource.network

import com.alletia.shared.core.data.repository.network.FixedProxyInboundPortProvider
import com.alletia.vpn.core.database.AppDatabase
import com.alletia.vpn.core.network.httpclient.api.InboundPortProvider
import java.net.Proxy

/**
 * Keeps the bootstrap proxy port in the settings store, and hands HTTP clients that proxy while a
 * port is stored. The bootstrap proxy's inbound is SOCKS on 127.0.0.1.
 */
class ProxyLocalDataSourceImpl(
    private val database: AppDatabase,
) : ProxyLocalDataSource, InboundPortProvider {

    override fun saveProxyInboundPort(port: Int) {
        database.putSetting(KEY_PROXY_INBOUND_PORT, port.toString())
    }

    override fun clearProxyInboundPort() {
        database.removeSetting(KEY_PROXY_INBOUND_PORT)
    }

    /**
     * Read on each call, so a client built after the proxy started goes through it, and one built
     * after it stopped goes direct.
     */
    override fun proxy(): Proxy {
        val port = database.getSetting(KEY_PROXY_INBOUND_PORT)?.toIntOrNull() ?: return Proxy.NO_PROXY
        return FixedProxyInboundPortProvider(socksPort = port).proxy()
    }

    private companion object {
        const val KEY_PROXY_INBOUND_PORT = "proxy_inbound_port"
    }
}
