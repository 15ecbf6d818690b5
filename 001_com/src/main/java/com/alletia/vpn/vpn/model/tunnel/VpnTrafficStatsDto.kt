package com.alletia.vpn.vpn.model.tunnel

/**
 * Byte counters of the local SOCKS inbound: [downloadUpload] holds the downlink total,
 * [uploadTotal] the uplink total.
 */
data class VpnTrafficStatsDto(
    val downloadUpload: Long,
    val uploadTotal: Long,
)
