/*
 * Shows a centered row with a localized IP label followed by the most recent non-empty address
 * passed in, so a blank update keeps the previous address on screen instead of clearing it.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.ip_label

@Composable
fun IpCard(
    modifier: Modifier = Modifier,
    layout: ConnectionInfoLayout = ConnectionInfoLayout.Regular,
    ipAddress: String,
) {
    // Remembered without a key, so it survives recompositions and holds the last accepted address;
    // it starts null, which hides the address text until a non-empty value arrives.
    var ip: String? by remember { mutableStateOf(null) }

    LaunchedEffect(ipAddress) {
        if (ipAddress != "") {
            ip = ipAddress
        }
    }

    // Vertical padding comes from the layout variant, while horizontal padding stays fixed.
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
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(Res.string.ip_label),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Drawn only once ip is non-null, so the label can appear alone.
            ip?.let { nonNullIpAddress ->
                Text(
                    text = nonNullIpAddress,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}
