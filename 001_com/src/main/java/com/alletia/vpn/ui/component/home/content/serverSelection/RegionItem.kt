/*
 * Renders one region of the server list by turning the region and its ping data into the fields of
 * a shared ServerListItem, followed by an inset divider. Format helpers on the region supply the
 * display name and flag. The description becomes the row's hostname line. The status merges the
 * last measured ping with the presentation state looked up by the region's nodeKey.
 */
package com.alletia.vpn.ui.component.home.content.serverSelection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldebex.vpn.core.ui.component.ListItems.ServerListItem
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.vpn.coordinator.RegionPingResult
import com.alletia.shared.core.util.format.getDisplayFlag
import com.alletia.shared.core.util.format.getDisplayName
import com.alletia.shared.feature.home.presentation.model.RegionStatus
import com.alletia.shared.feature.home.presentation.model.serverStatus
import com.alletia.shared.feature.home.presentation.model.toServerStatus
import com.alletia.vpn.core.domain.common.model.DNSRegion

/**
 * Row of the region list: draws the server row and a divider for one region.
 */
@Composable
internal fun RegionItem(
    modifier: Modifier = Modifier,
    region: DNSRegion,
    regionStatus: HandlePresentationState<RegionStatus>,
    regionPing: RegionPingResult?,
    isHighlighted: Boolean,
    isPingRunning: Boolean,
    onPingRetry: () -> Unit,
    onClick: () -> Unit,
) {
    // The caller's modifier lands on the Column, so it wraps both the row and its divider.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // These values are recomputed on every recomposition of the row, because nothing here is
        // remembered.
        val name = region.getDisplayName()
        val flag = region.getDisplayFlag()
        val hostname = region.description
        // The measured ping wins; the presentation state is the fallback status.
        val ping = regionPing.toServerStatus(regionStatus.serverStatus(region.nodeKey))

        // Every row gets pingEnabled false while any region ping is running, not only the
        // pinged one.
        ServerListItem(
            name = name,
            flag = flag,
            description = hostname,
            status = ping,
            isSelected = isHighlighted,
            pingEnabled = !isPingRunning,
            onPing = onPingRetry,
            onClick = onClick
        )
        // Drawn after every row, the last included, inset 20dp at both ends.
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant,
            modifier = Modifier.padding(horizontal = 20.dp)
        )
    }
}
