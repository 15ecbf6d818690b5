package com.alletia.shared.core.domain.model.vpn.vless

/**
 * One config of an imported VLESS subscription.
 *
 * [remark] is the name the share link gives it, [icon] a flag emoji taken from the front of that
 * name (null when it has none), [configJson] the xray config built from the share link (what the
 * tunnel and the pinger take) and [lastPingMs] the latency of the last successful ping (null when
 * never pinged or the last ping failed).
 */
data class VlessConfig(
    val id: Long,
    val subscriptionId: Long,
    val remark: String,
    val icon: String?,
    val configJson: String,
    val lastPingMs: Long?,
)
