package com.alletia.vpn.core.domain.vpn.routing.model

/**
 * A site whose traffic bypasses the tunnel: the link as entered ([url]), the domain the tunnel
 * excludes ([domain]) and the name the list shows ([title]).
 */
data class LinkRoutingInfo(
    val id: Long,
    val url: String,
    val domain: String,
    val title: String,
)
