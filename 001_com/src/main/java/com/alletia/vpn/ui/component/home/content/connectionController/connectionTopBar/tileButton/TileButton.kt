/*
 * Provides a clickable tile for the connection top bar: a 20dp icon and an optional label in
 * onSurface, centred together as a group. The height is fixed here, and the caller's modifier sets
 * the width.
 */
package com.alletia.vpn.ui.component.home.content.connectionController.connectionTopBar.tileButton

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * A tile of the connection top bar: an icon and, when given, a text beside it, centred in the
 * tile. The whole tile is the click target.
 */
@Composable
fun TileButton(
    modifier: Modifier = Modifier,
    icon: DrawableResource,
    text: String? = null,
    onClick: () -> Unit,
) {
    // 49dp leaves room for the 1dp divider under the 50dp top bar.
    Row(
        modifier = modifier
            .height(49.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative, like the icons of SettingsRowItem: the tile's text, when given, names it.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )

        // When text is null, only the icon is drawn. spacedBy adds its 8dp only between children,
        // so a lone icon stays exactly centred in the tile.
        text?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
