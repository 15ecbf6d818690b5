package com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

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

/**
 * Padding shrinks with each smaller layout, freeing vertical space when content overflows.
 */
val ConnectionInfoLayout.infoRowVerticalPadding: Dp
    get() = when (this) {
        ConnectionInfoLayout.Regular -> 15.dp
        ConnectionInfoLayout.Compact -> 10.dp
        ConnectionInfoLayout.Minimal -> 8.dp
    }
