/*
 * Finds free local ports by briefly binding server sockets to port 0 and reading back the ports
 * the OS assigned.
 */
package com.alletia.vpn.desktop.vpn.system.xray

import java.net.ServerSocket

class FreePortsAllocator {

    // 0 means "OS, pick a free port".
    fun allocate(count: Int): List<Int>? {
        // All sockets stay bound until every port is read, so the ports returned are distinct.
        val sockets = ArrayList<ServerSocket>()
        return try {
            repeat(count) { sockets.add(ServerSocket(0)) }
            sockets.map { it.localPort }
        } catch (e: Exception) {
            // Any bind failure makes the whole request return null.
            null
        } finally {
            // The ports are released before returning.
            sockets.forEach { runCatching { it.close() } }
        }
    }

    fun allocateOne(): Int? = allocate(1)?.firstOrNull()
}
