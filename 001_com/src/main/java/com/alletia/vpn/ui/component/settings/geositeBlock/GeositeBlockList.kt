/*
 * Renders a scrollable list of geosite entries, each row showing a title and a switch that is on
 * when the entry's geosite is in excludedGeosites. Tapping the row and flipping the switch both
 * send that geosite to onClick. No state is kept here, so the switch only moves once the caller
 * updates excludedGeosites.
 */
package com.alletia.vpn.ui.component.settings.geositeBlock

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.core.ui.component.ListItems.LeadingTitleTrailingListItem
import com.alletia.vpn.ui.model.settings.geositeBlock.AdBlockItem

@Composable
fun GeositeBlockList(
    modifier: Modifier = Modifier,
    adsBlockList: List<AdBlockItem>,
    excludedGeosites: List<String>,
    onClick: (String) -> Unit,
) {
    LazyColumn(modifier = modifier,) {
        items(adsBlockList) { adBlock ->
            val checked = excludedGeosites.contains(adBlock.geosite)
            LeadingTitleTrailingListItem(
                modifier = Modifier.fillMaxWidth(),
                title = adBlock.title,
                titleColor = MaterialTheme.colorScheme.onSurface,
                onClick = { onClick(adBlock.geosite) },
                trailingContent = {
                    Switch(
                        checked = checked,
                        onCheckedChange = { onClick(adBlock.geosite) },
                        colors = SwitchDefaults.colors(
                            checkedTrackColor = green
                        )
                    )
                }
            )
        }
    }
}
