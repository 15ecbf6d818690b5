/*
 * Writes and removes the stored bootstrap proxy port.
 */
package com.alletia.shared.core.data.dataSource.network

/**
 * The local port of the bootstrap HTTP proxy, which the project's API calls go through.
 */
interface ProxyLocalDataSource {
    fun saveProxyInboundPort(port: Int)

    fun clearProxyInboundPort()
}
