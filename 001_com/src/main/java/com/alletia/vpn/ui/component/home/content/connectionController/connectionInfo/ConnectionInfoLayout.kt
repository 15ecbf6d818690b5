package com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo

enum class ConnectionInfoLayout {
    Regular,
    Compact,
    Minimal
    ;

    /**
     * Returns the next smaller [ConnectionInfoLayout].
     * Returns itself if it is already the smallest layout.
     */
    fun smaller(): ConnectionInfoLayout {
        // Entries must stay declared from largest to smallest for this to hold.
        return ConnectionInfoLayout.entries.getOrElse(ordinal + 1) { this }
    }
}
