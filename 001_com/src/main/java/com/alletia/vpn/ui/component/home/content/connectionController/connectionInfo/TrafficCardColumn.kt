/*
 * Renders a traffic card that shows download and upload figures, each in a section with a title, a
 * tinted arrow icon, and a value followed by its unit. TrafficCardColumn picks the arrangement
 * from the layout: side by side with a vertical divider for Minimal, and stacked with a horizontal
 * divider otherwise. Both paths pass the same strings to TrafficSection, which scales its spacing
 * and value style by layout. Values and units arrive already formatted as strings; nothing here
 * converts or checks them, so the empty defaults render as blank text.
 */
package com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alletia.vpn.ui.designSystem.typography.AppTheme
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.arrow_downward
import alnelix.composeapp.generated.resources.arrow_upward
import alnelix.composeapp.generated.resources.traffic_downloaded
import alnelix.composeapp.generated.resources.traffic_uploaded

/**
 * Fixed tints, applied to both the icon and the value text of the matching section, so each
 * direction keeps one color in every layout.
 */
private val DownloadColor = Color(0xFF8CCB70)
private val UploadColor = Color(0xFF006BA6)

@Composable
fun TrafficCardColumn(
    modifier: Modifier = Modifier,
    layout: ConnectionInfoLayout = ConnectionInfoLayout.Regular,
    downloaded: String = "",
    downloadedUnit: String = "",
    uploaded: String = "",
    uploadedUnit: String = "",
) {
    // Minimal puts both sections in one row, and every other layout stacks them.
    if (layout == ConnectionInfoLayout.Minimal) {
        // IntrinsicSize.Min bounds the row height by its children, so the VerticalDivider spans
        // the sections rather than all available height.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
        ) {
            // Both sections take weight(1f), so each gets exactly half the row width.
            TrafficSection(
                modifier = Modifier.weight(1f),
                layout = layout,
                title = stringResource(Res.string.traffic_downloaded),
                icon = Res.drawable.arrow_downward,
                color = DownloadColor,
                value = downloaded,
                unit = downloadedUnit,
            )
            VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            TrafficSection(
                modifier = Modifier.weight(1f),
                layout = layout,
                title = stringResource(Res.string.traffic_uploaded),
                icon = Res.drawable.arrow_upward,
                color = UploadColor,
                value = uploaded,
                unit = uploadedUnit,
            )
        }
    } else {
        // Reached only for Regular and Compact.
        Column(
            modifier = modifier.fillMaxWidth(),
            verticalArrangement =
                Arrangement.spacedBy(
                    when (layout) {
                        // Regular adds a 10.dp gap on each side of the divider, while Compact
                        // packs the sections and divider tightly.
                        ConnectionInfoLayout.Regular -> 10.dp
                        ConnectionInfoLayout.Compact -> 0.dp
                        // This branch never runs here because Minimal takes the Row path, but the
                        // when has no else, so it must still list every case.
                        ConnectionInfoLayout.Minimal -> 0.dp
                    },
                ),
        ) {
            TrafficSection(
                modifier = Modifier.fillMaxWidth(),
                layout = layout,
                title = stringResource(Res.string.traffic_downloaded),
                icon = Res.drawable.arrow_downward,
                color = DownloadColor,
                value = downloaded,
                unit = downloadedUnit,
            )
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            TrafficSection(
                modifier = Modifier.fillMaxWidth(),
                layout = layout,
                title = stringResource(Res.string.traffic_uploaded),
                icon = Res.drawable.arrow_upward,
                color = UploadColor,
                value = uploaded,
                unit = uploadedUnit,
            )
        }
    }
}

/**
 * Draws one direction: a title row with the text on the left and the tinted icon on the right,
 * above a row holding the value and its unit. The spacing, the value style and the vertical
 * padding all follow the layout.
 */
@Composable
private fun TrafficSection(
    modifier: Modifier,
    layout: ConnectionInfoLayout,
    title: String,
    icon: DrawableResource,
    color: Color,
    value: String,
    unit: String,
) {
    // This is the gap between the title row and the value row. For example, Regular separates them
    // by 25.dp, while Minimal uses only 4.dp.
    val spacing =
        when (layout) {
            ConnectionInfoLayout.Regular -> 25.dp
            ConnectionInfoLayout.Compact -> 10.dp
            ConnectionInfoLayout.Minimal -> 4.dp
        }
    // Minimal, where each section gets half the width, uses the subtitle style, and the other
    // layouts use title.
    val valueStyle =
        if (layout == ConnectionInfoLayout.Minimal) {
            AppTheme.typography.subtitle
        } else {
            AppTheme.typography.title
        }

    // The horizontal padding is fixed at 20.dp, and the vertical padding comes from the layout's
    // own infoRowVerticalPadding.
    Column(
        modifier = modifier.padding(horizontal = 20.dp, vertical = layout.infoRowVerticalPadding),
        verticalArrangement = Arrangement.spacedBy(spacing),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )

            // A null contentDescription means accessibility services skip the icon, so the title
            // text alone names the direction.
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                tint = color,
            )
        }

        // Bottom alignment lines up the bottom edges of the larger value text and the smaller unit
        // text.
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            Text(
                text = value,
                color = color,
                style = valueStyle.copy(fontWeight = FontWeight.Medium),
            )

            Text(
                text = unit,
                color = color,
                style = AppTheme.typography.bodyLarge,
            )
        }
    }
}
