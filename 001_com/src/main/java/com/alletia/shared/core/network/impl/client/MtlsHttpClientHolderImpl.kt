/*
 * Keeps at most one client from the factory: client builds one lazily, create replaces it, and
 * close drops it.
 */
package com.alletia.shared.core.network.impl.client

import com.alletia.shared.core.network.api.client.MtlsHttpClientHolder
import com.alletia.vpn.core.network.httpclient.api.MtlsHttpClientFactory
import io.ktor.client.HttpClient

/**
 * Holds the client of [httpClientFactory]. Safe to use from several threads.
 */
class MtlsHttpClientHolderImpl(
    private val httpClientFactory: MtlsHttpClientFactory,
) : MtlsHttpClientHolder {
    /**
     * Volatile, so the unlocked read in client sees a client set under the lock.
     */
    @Volatile
    private var current: HttpClient? = null

    override val isReady: Boolean
        get() = current != null

    /**
     * Checks again under the lock, so two racing threads make only one client; create locks the
     * same reentrant monitor.
     */
    override val client: HttpClient
        get() = current ?: synchronized(this) { current ?: create() }

    @Synchronized
    override fun create(): HttpClient {
        current?.close()
        return httpClientFactory.create().also { current = it }
    }

    @Synchronized
    override fun close() {
        current?.close()
        current = null
    }
}
