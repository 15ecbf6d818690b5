/*
 * Passes the ad-block items, excluded geosite names and click callback unchanged to
 * GeositeBlockList, adding horizontal padding around the list.
 */
package com.alletia.vpn.ui.component.settings.geositeBlock

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.vpn.ui.model.settings.geositeBlock.AdBlockItem

@Composable
fun GeositeBlockContent(
    modifier: Modifier,
    adsBlockList: List<AdBlockItem>,
    excludedGeosites: List<String>,
    onClick: (String) -> Unit,
) {

    // The 20 dp padding is chained after the caller's modifier, so it applies inside any
    // background the caller set.
    GeositeBlockList(
        modifier = modifier
            .padding(horizontal = 20.dp),
        adsBlockList = adsBlockList,
        excludedGeosites = excludedGeosites,
        onClick = onClick,
    )
}
