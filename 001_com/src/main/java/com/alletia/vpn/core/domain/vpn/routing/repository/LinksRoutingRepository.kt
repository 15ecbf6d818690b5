/*
 * Contract for the stored list of sites kept out of the tunnel: a state flow to watch, plus add
 * and remove.
 */
package com.alletia.vpn.core.domain.vpn.routing.repository

import com.alletia.vpn.core.domain.vpn.routing.model.LinkRoutingInfo
import kotlinx.coroutines.flow.StateFlow

/**
 * The routing links: sites whose domains the tunnel excludes. [all] emits the stored links in the
 * order they were added, and again after every change.
 */
interface LinksRoutingRepository {
    val all: StateFlow<List<LinkRoutingInfo>>

    /** Stores a link and returns it with its row id. */
    fun add(url: String, domain: String, title: String): LinkRoutingInfo

    /**
     * Takes the link object as all emitted it, not just a URL.
     */
    fun remove(link: LinkRoutingInfo)
}
