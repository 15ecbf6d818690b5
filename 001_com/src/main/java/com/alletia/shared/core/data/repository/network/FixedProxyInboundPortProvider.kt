/*
 * Builds a SOCKS proxy on the loopback address for one port fixed at construction;
 * ProxyLocalDataSourceImpl makes one from the stored port on each call.
 */
package com.alletia.shared.core.data.repository.network

import com.alletia.vpn.core.network.httpclient.api.InboundPortProvider
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Sends the client's requests through the SOCKS inbound on 127.0.0.1:[socksPort].
 */
class FixedProxyInboundPortProvider(
    private val socksPort: Int,
) : InboundPortProvider {
    override fun proxy(): Proxy = Proxy(Proxy.Type.SOCKS, InetSocketAddress(LOOPBACK, socksPort))

    private companion object {
        const val LOOPBACK = "127.0.0.1"
    }
}
