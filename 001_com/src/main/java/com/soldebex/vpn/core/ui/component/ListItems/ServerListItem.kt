/*
 * Draws one tappable server row: a flag badge, a one-line name and an optional description on the
 * left, and on the right an indicator chosen from the server's ServerStatus. ServerListItem lays
 * out the row and passes status, pingEnabled and onPing to ServerStatusIndicator. That indicator
 * picks between a colored latency text, a red dot, a spinner, a dash placeholder, or ping buttons.
 * The two ping buttons share pingContentColor, so their tint follows the same enabled flag that
 * gates their clicks, and latencyColor maps milliseconds onto three colors using the thresholds at
 * the top.
 */
package com.soldebex.vpn.core.ui.component.ListItems

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alletia.shared.feature.home.presentation.model.ServerStatus
import com.alletia.vpn.ui.designSystem.typography.AppTheme
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.notoColorEmoji
import alnelix.composeapp.generated.resources.ping_ms
import alnelix.composeapp.generated.resources.server_ping

/**
 * Latency thresholds in milliseconds, used by latencyColor: below the first is green, below the
 * second is the middle color, and anything else is red. For example, 1500 ms fails the first test
 * and passes the second, so it gets the middle color.
 */
private const val LATENCY_GOOD_MS = 1000L
private const val LATENCY_FAIR_MS = 2000L
/**
 * Alpha applied to onSurface when a ping control is disabled.
 */
private const val DISABLED_CONTENT_ALPHA = 0.38f

@Composable
fun ServerListItem(
    modifier: Modifier = Modifier,
    name: String,
    flag: String,
    description: String? = null,
    status: ServerStatus = ServerStatus.Unknown,
    isSelected: Boolean = false,
    enabled: Boolean = true,
    pingEnabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(horizontal = 20.dp, vertical = 14.dp),
    onPing: (() -> Unit)? = null,
    onClick: () -> Unit
) {
    // Only the selected row gets a filled background; other rows stay transparent.
    val backgroundColor =
        if (isSelected) MaterialTheme.colorScheme.surfaceContainer
        else Color.Transparent

    // Clip comes before background and clickable, so the fill and the press ripple both follow the
    // 16dp rounded corners. Padding comes last, so the padded area is clickable too. When enabled
    // is false the row ignores taps, but the ping buttons still follow pingEnabled on their own.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(backgroundColor)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // LEFT
        Row(
            modifier = Modifier
                .weight(1f)
                .padding(end = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // FLAG
            if (flag.isNotEmpty()) {
                // The flag string is drawn as text in a fixed 42dp rounded badge with the emoji
                // font.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(RoundedCornerShape(15.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        .padding(8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = flag,
                        fontSize = AppTheme.typography.bodyLarge.fontSize,
                        fontFamily = FontFamily(Font(Res.font.notoColorEmoji))
                    )
                }
            } else {
                // Without a flag, a zero-width 42dp-high spacer keeps the row as tall as flagged
                // rows, while the text moves left. The 12dp spacedBy gap still follows the spacer.
                Spacer(modifier = Modifier.height(42.dp))
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The name is limited to one line with an ellipsis. Because the left Row has
                // weight(1f), the status indicator is measured first, so a long name cannot push
                // it off the row.
                Text(
                    text = name,
                    color = MaterialTheme.colorScheme.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
                )
                // A null description and an empty one both skip the second line.
                if (!description.isNullOrEmpty()) {
                    Text(
                        text = description,
                        color = MaterialTheme.colorScheme.outline,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTheme.typography.body
                    )
                }
            }
        }

        // RIGHT - латентность
        ServerStatusIndicator(
            status = status,
            pingEnabled = pingEnabled,
            onPing = onPing
        )
    }
}

@Composable
private fun ServerStatusIndicator(status: ServerStatus, pingEnabled: Boolean, onPing: (() -> Unit)?) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Latency is matched by type because it carries ms; the other statuses are matched by
        // equality.
        when (status) {
            is ServerStatus.Latency -> {
                Text(
                    text = stringResource(Res.string.ping_ms, status.ms),
                    color = latencyColor(status.ms),
                    style = AppTheme.typography.body.copy(fontWeight = FontWeight.Medium)
                )
                // The reload button appears beside the latency only when a ping callback is
                // supplied.
                onPing?.let { ReloadPingButton(pingEnabled, it) }
            }

            ServerStatus.Unavailable -> {
                // An unreachable server shows a red dot, plus a reload button when onPing is set.
                StatusDot(Color.Red)
                onPing?.let { ReloadPingButton(pingEnabled, it) }
            }

            ServerStatus.Loading -> {
                // While loading, no ping control is shown, so a ping cannot be started again until
                // the status changes.
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp
                )
            }

            ServerStatus.Unknown -> {
                // An unknown status offers a text ping button when a callback exists; otherwise it
                // shows a dash placeholder.
                if (onPing != null) {
                    PingButton(pingEnabled, onPing)
                } else {
                    Text(
                        text = "—",
                        color = MaterialTheme.colorScheme.outline,
                        style = AppTheme.typography.body
                    )
                }
            }
        }
    }
}

@Composable
private fun PingButton(enabled: Boolean, onClick: () -> Unit) {
    // The enabled flag blocks clicks, and the text color is set from the same flag so the disabled
    // look matches ReloadPingButton.
    TextButton(onClick = onClick, enabled = enabled) {
        Text(
            text = stringResource(Res.string.server_ping),
            color = pingContentColor(enabled),
            style = AppTheme.typography.body.copy(fontWeight = FontWeight.Medium)
        )
    }
}

@Composable
private fun ReloadPingButton(enabled: Boolean, onClick: () -> Unit) {
    // The 32dp button holds an 18dp icon, and the ping label is reused as its content description.
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp), enabled = enabled) {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(Res.string.server_ping),
            modifier = Modifier.size(18.dp),
            tint = pingContentColor(enabled)
        )
    }
}

@Composable
private fun pingContentColor(enabled: Boolean): Color {
    return if (enabled) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurface.copy(alpha = DISABLED_CONTENT_ALPHA)
    }
}

@Composable
private fun StatusDot(color: Color) {
    // The clip is applied before the size, but it still clips to the 16dp bounds set afterwards,
    // so the result is a 16dp filled circle.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .size(16.dp)
            .background(color)
    )
}

@Composable
private fun latencyColor(ms: Long): Color = when {
    // The lower bounds are exclusive: 999 ms is green, 1000 ms gets the middle color, and 2000 ms
    // or more is red.
    ms < LATENCY_GOOD_MS -> Color.Green
    ms < LATENCY_FAIR_MS -> Color(0xFFFFA000)
    else -> Color.Red
}
