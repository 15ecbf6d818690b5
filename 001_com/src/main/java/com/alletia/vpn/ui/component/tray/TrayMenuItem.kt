/*
 * Data for one tray menu entry; only title and onClick lack defaults.
 */
package com.alletia.vpn.ui.component.tray

import org.jetbrains.compose.resources.DrawableResource

data class TrayMenuItem(
    val title: String,
    val icon: DrawableResource? = null,
    val isDestructive: Boolean = false,
    val onClick: () -> Unit,
)
