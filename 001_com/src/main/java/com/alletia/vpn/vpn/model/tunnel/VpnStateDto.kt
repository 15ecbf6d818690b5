package com.alletia.vpn.vpn.model.tunnel

/**
 * One snapshot of the tunnel: its status, the traffic of the local SOCKS inbound, the time
 * connected in milliseconds and the node IP ("" when none).
 */
data class VpnStateDto(
    val connectionState: VPNStatusDto,
    val trafficStats: VpnTrafficStatsDto,
    val duration: Long,
    val ip: String,
)
