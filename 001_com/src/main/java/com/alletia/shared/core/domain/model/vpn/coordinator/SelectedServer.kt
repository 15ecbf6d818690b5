/*
 * Holds the connect button's target in one of two forms, each carrying the key its list needs to
 * find it again plus the name and flag to display.
 */
package com.alletia.shared.core.domain.model.vpn.coordinator

/**
 * The server the connect button uses: a region of the project's network ([Main]) or a config of
 * an imported VLESS subscription ([Subscription]). [name] and [flag] are what the screen shows.
 */
sealed interface SelectedServer {
    /**
     * Shared by both cases, so the screen shows either one without checking which.
     */
    val name: String
    val flag: String

    /** A region, matched to the region list by [regionKey] (its nodeKey). */
    data class Main(
        val regionKey: String,
        override val name: String,
        override val flag: String,
    ) : SelectedServer

    /** A stored VLESS config, by its row id. */
    data class Subscription(
        val configId: Long,
        override val name: String,
        override val flag: String,
    ) : SelectedServer
}
