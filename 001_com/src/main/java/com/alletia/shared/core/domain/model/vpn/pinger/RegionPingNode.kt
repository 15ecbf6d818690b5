package com.alletia.shared.core.domain.model.vpn.pinger

/**
 * One node of a region, as the regions list gives it: the VLESS endpoint and the user id to
 * probe it with.
 */
data class RegionPingNode(
    val host: String,
    val port: Int,
    val uuid: String,
)
