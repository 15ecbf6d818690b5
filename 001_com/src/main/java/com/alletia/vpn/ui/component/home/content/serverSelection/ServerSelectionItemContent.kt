package com.alletia.vpn.ui.component.home.content.serverSelection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.soldebex.vpn.core.ui.component.ListItems.ServerListItem
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.vpn.coordinator.RegionPingResult
import com.alletia.shared.core.util.format.getDisplayFlag
import com.alletia.shared.core.util.format.getDisplayName
import com.alletia.shared.feature.home.presentation.model.serverStatus
import com.alletia.shared.feature.home.presentation.model.toServerStatus
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.ui.viewModel.HomeViewModel

/**
 * Row content for a lazy list: draws the server row and a divider for the region at the given
 * index.
 */
class ServerSelectionItemContent(
    private val items: List<DNSRegion>,
    private val selectedRegion: DNSRegion?,
    private val regionsStatus: HandlePresentationState,
    private val isRegionPingRunning: Boolean,
    private val homeViewModel: HomeViewModel,
    private val onRegionSelected: (DNSRegion) -> Unit,
    private val regionPings: State<Map<String, RegionPingResult>>
) : @Composable (LazyItemScope, Int, Composer, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        // An index outside items throws, so the list must be sized from this same items list.
        val region = items[index]
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            val name = region.getDisplayName()
            val flag = region.getDisplayFlag()
            val hostname = region.description
            // Matched by equality; with a null selectedRegion no row shows as selected.
            val selected = selectedRegion == region
            // The measured ping wins; the presentation state is the fallback status.
            val ping = regionPings.value[region.nodeKey].toServerStatus(regionsStatus.serverStatus(region.nodeKey))

            // Every row gets isEnabled false while any region ping is running, not only the pinged
            // one.
            ServerListItem(
                name = name,
                countryCode = flag,
                hostname = hostname,
                status = ping,
                isSelected = selected,
                isEnabled = !isRegionPingRunning,
                onPingClick = { homeViewModel.pingRegion(region) },
                onClick = { onRegionSelected(region) }
            )
            // Drawn after every row, the last included, inset 20dp at both ends.
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant,
                modifier = Modifier.padding(horizontal = 20.dp)
            )
        }
    }
}
