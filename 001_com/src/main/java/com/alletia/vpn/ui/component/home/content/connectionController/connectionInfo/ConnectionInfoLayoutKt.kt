@file:JvmName("ConnectionInfoLayoutKt")

package com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Padding shrinks with each smaller layout, freeing vertical space when content overflows.
 */
val ConnectionInfoLayout.infoRowVerticalPadding: Dp
    get() = when (this) {
        ConnectionInfoLayout.Regular -> 15.dp
        ConnectionInfoLayout.Compact -> 10.dp
        ConnectionInfoLayout.Minimal -> 8.dp
    }
