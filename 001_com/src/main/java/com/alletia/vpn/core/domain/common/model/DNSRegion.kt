package com.alletia.vpn.core.domain.common.model

/**
 * A region of the project's VPN network, as `GET /v1/regions` lists it.
 *
 * [nodeKey] identifies the region's node group: it keys the region pings, is kept by a selected
 * Main server and is sent with every session refresh. [available] is false for a region the server
 * marks as unavailable.
 */
data class DNSRegion(
    val code: String,
    val name: String,
    val flag: String,
    val nodeKey: String,
    val available: Boolean,
    val description: String?,
    val nodes: List<RegionNode>,
)

/** One proxy node of a region: the VLESS endpoint the region pinger probes. */
data class RegionNode(
    val host: String,
    val port: Int,
    val uuid: String,
)
