package com.alletia.shared.core.network.api.client

import io.ktor.client.HttpClient

/**
 * Keeps one HTTP client made by an MtlsHttpClientFactory open for reuse.
 */
interface MtlsHttpClientHolder {
    /** True while a client is open. */
    val isReady: Boolean

    /** The open client; one is made first when none is open. */
    val client: HttpClient

    /** Makes a new client (closing any open one) and keeps it. */
    fun create(): HttpClient

    /** Closes the open client. */
    fun close()
}
