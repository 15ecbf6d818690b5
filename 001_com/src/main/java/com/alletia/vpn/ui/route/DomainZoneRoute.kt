/*
 * Composable route tying the exclusion view model to the zone screen. It collects the available
 * zones and the excluded zones as state, and requests the zones once on entry unless a successful
 * result is already held. It then passes both lists, plus add and remove callbacks, to
 * DomainZoneScreen.
 */
package com.alletia.vpn.ui.route

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.routing.domain.model.XrayGeoZone
import com.alletia.vpn.ui.screen.DomainZoneScreen
import com.alletia.vpn.ui.viewModel.ExcludeDomainViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
internal fun DomainZoneRoute(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    viewModel: ExcludeDomainViewModel = koinViewModel()
) {
    // Each emission from either flow recomposes the route and passes the new value down.
    val geoZones by viewModel.geoZones.collectAsState()
    val excludedZones by viewModel.excludedGeoZones.collectAsState()

    // Keyed on Unit, so this runs once each time the route enters composition, not on
    // recomposition, and checks geoZones as it stands then.
    LaunchedEffect(Unit) {
        // Load the zones only if they are not already available
        if (geoZones !is HandlePresentationState.Success) {
            viewModel.fetchGeoZones()
        }
    }

    // remember(viewModel) keeps the same callback instances across recompositions, rebuilding them
    // only for a different view model.
    DomainZoneScreen(
        modifier = modifier,
        navController = navController,
        geoZones = geoZones,
        excludedGeoZones = excludedZones,
        onRemove = remember(viewModel) { { zone: String -> viewModel.removeGeoZone(zone) } },
        onAdd = remember(viewModel) { { zone: String -> viewModel.addGeoZone(zone) } },
    )
}
