/*
 * Shows the selected server as a centred row of its flag and its name. ConnectionInfoLayout
 * chooses the vertical padding, which defaults to Regular.
 */
package com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alletia.shared.core.domain.model.vpn.coordinator.SelectedServer

import org.jetbrains.compose.resources.Font

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.notoColorEmoji

/**
 * The server the tunnel runs through: its flag and name, laid out like [IpCard].
 */
@Composable
fun RegionCard(
    modifier: Modifier = Modifier,
    layout: ConnectionInfoLayout = ConnectionInfoLayout.Regular,
    server: SelectedServer,
) {
    // The horizontal padding is fixed at 20dp, and only the vertical padding depends on layout, so
    // every layout variant keeps the same side insets.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = 20.dp,
                vertical = layout.infoRowVerticalPadding
            ),
        contentAlignment = Alignment.Center
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A server without a flag shows only its name.
            if (server.flag.isNotEmpty()) {
                // The flag is drawn with the bundled notoColorEmoji font resource, so the glyph
                // does not depend on the fonts installed on the system.
                Text(
                    text = server.flag,
                    style = MaterialTheme.typography.titleSmall,
                    fontFamily = FontFamily(Font(Res.font.notoColorEmoji))
                )
            }
            // One line with Ellipsis: a long server name is cut rather than wrapped, so the card's
            // height stays the same for every server.
            Text(
                text = server.name,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
