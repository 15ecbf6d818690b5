/*
 * Two contracts for outgoing HTTP: one picks the local proxy inbound, and the other builds Ktor
 * clients that go through it.
 */
package com.alletia.vpn.core.network.httpclient.api

import io.ktor.client.HttpClient
import java.net.Proxy

/**
 * Tells the HTTP client which local proxy inbound to go through: the bootstrap HTTP proxy, the
 * xray SOCKS inbound, or none ([Proxy.NO_PROXY]).
 */
interface InboundPortProvider {
    fun proxy(): Proxy
}

/** Builds the one HTTP client type of the app (proxy from [InboundPortProvider], client certificate). */
interface MtlsHttpClientFactory {
    fun create(): HttpClient
}
