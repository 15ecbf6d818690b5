/*
 * Shows a searchable list of geo domain zones, each with a switch that marks it excluded or not. A
 * search query kept in local Compose state filters the zones by country code, and excluded zones
 * are sorted to the top. The component holds no exclusion state of its own: it reads
 * excludedGeoZones and reports toggles through onAdd and onRemove, so a switch only changes once
 * the caller updates that list.
 */
package com.alletia.vpn.feature.settings.presentation.domainZone.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.soldebex.vpn.core.ui.component.TextFields.SearchTextField
import com.alletia.vpn.core.ui.component.ListItems.LeadingTitleTrailingListItem
import com.alletia.shared.feature.routing.domain.model.XrayGeoZone
import com.alletia.vpn.core.design_system.theme.green

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.search_domain_zones

@Composable
internal fun DomainZoneList(
    modifier: Modifier = Modifier,
    geoZones: List<XrayGeoZone>,
    excludedGeoZones: List<String>,
    onRemove: (String) -> Unit,
    onAdd: (String) -> Unit,
) {
    // The query lives only in this composition through remember, so it resets when the component
    // leaves composition; each keystroke recomposes and filters again.
    var searchQuery by remember { mutableStateOf("") }

    val filteredList =
        if (searchQuery.isEmpty()) {
            // sortedByDescending on a Boolean puts true (excluded) before false and is stable, so
            // input order holds within each group: [RU, CN, IR] with IR excluded gives [IR, RU,
            // CN].
            geoZones.sortedByDescending { excludedGeoZones.contains(it.countryCode) }
        } else {
            geoZones
                .filter { it.countryCode.contains(searchQuery, ignoreCase = true) }
                .sortedByDescending { excludedGeoZones.contains(it.countryCode) }
        }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SearchTextField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp),
            label = stringResource(Res.string.search_domain_zones),
            value = searchQuery,
            onValueChange = { query -> searchQuery = query },
        )

        LazyColumn {
            items(filteredList) { zone ->
                val checked = excludedGeoZones.contains(zone.countryCode)

                // Tapping the row and flipping the switch have the same effect: the row inverts
                // the current checked value, while the switch passes on the new value it requests.
                LeadingTitleTrailingListItem(
                    modifier = Modifier.fillMaxWidth(),
                    title = ".${zone.countryCode}".lowercase(),
                    titleColor = MaterialTheme.colorScheme.onSurface,
                    onClick = {
                        if (checked) {
                            onRemove(zone.countryCode)
                        } else {
                            onAdd(zone.countryCode)
                        }
                    },
                    trailingContent = {
                        Switch(
                            checked = checked,
                            onCheckedChange = {
                                if (it) {
                                    onAdd(zone.countryCode)
                                } else {
                                    onRemove(zone.countryCode)
                                }
                            },
                            colors = SwitchDefaults.colors(checkedTrackColor = green)
                        )
                    },
                )
            }
        }
    }
}
