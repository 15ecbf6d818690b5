/*
 * Composable route for the ad-block screen. It shows a fixed one-entry list beside the excluded
 * geosites collected from the view model, and forwards each click's geosite string to
 * toggleAdRule.
 */
package com.alletia.vpn.ui.route

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.vpn.ui.model.settings.geositeBlock.AdBlockItem
import com.alletia.vpn.ui.screen.GeositeBlockScreen
import com.alletia.vpn.ui.viewModel.GeositeBlockViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
internal fun GeositeBlockRoute(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    viewModel: GeositeBlockViewModel = koinViewModel(),
) {
    // Rebuilt on every recomposition, and both AdBlockItem arguments carry the same string.
    val adBlockList = listOf(AdBlockItem("category-ads-all", "category-ads-all"))
    val excludedGeosites by viewModel.excludedGeosites.collectAsState()

    // The remembered lambda stays the same instance until the view model changes.
    GeositeBlockScreen(
        modifier = modifier,
        navController = navController,
        adsBlock = adBlockList,
        excludedGeosites = excludedGeosites,
        onClick = remember(viewModel) { { geosite: String -> viewModel.toggleAdRule(geosite) } },
    )
}
