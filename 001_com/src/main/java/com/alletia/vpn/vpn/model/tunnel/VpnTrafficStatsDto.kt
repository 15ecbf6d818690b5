package com.alletia.vpn.vpn.model.tunnel

/**
 * Byte counters of the local SOCKS inbound: [downloadTotal] holds the downlink total,
 * [uploadTotal] the uplink total.
 */
data class VpnTrafficStatsDto(
    val downloadTotal: Long,
    val uploadTotal: Long,
)
