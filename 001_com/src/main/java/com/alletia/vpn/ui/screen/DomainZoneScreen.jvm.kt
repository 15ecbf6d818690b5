/*
 * Frames the domain-zone exclusion editor with a title bar and passes the zone list, the current
 * exclusions and the add and remove callbacks unchanged to DomainZoneScreenContent. geoZones stays
 * wrapped in HandlePresentationState, so the content component decides what to show for each of
 * its states. Exclusions are identified by String, and the caller's callbacks decide how the list
 * changes.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.routing.domain.model.XrayGeoZone
import com.alletia.vpn.core.ui.component.TopBar.TitleTopBar
import com.alletia.vpn.feature.settings.presentation.domainZone.component.DomainZoneScreenContent

import androidx.compose.foundation.layout.WindowInsets

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.domain_zone_exclusions_title

/**
 * Holds no state; zone data, the excluded list and the add/remove callbacks come from the caller.
 */
@Composable
fun DomainZoneScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    geoZones: HandlePresentationState<List<XrayGeoZone>>,
    excludedGeoZones: List<String>,
    onRemove: (String) -> Unit,
    onAdd: (String) -> Unit
) {
    // Background comes before the padding so the surface colour also fills the area under the
    // system bars. Only the top and bottom safe-content insets are applied; horizontal insets are
    // not.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(color = MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(
                top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding(),
                bottom = WindowInsets.safeContent.asPaddingValues().calculateBottomPadding()
            )
    ) {
        // The title bar takes its own height. Back pops navController once and returns no result
        // to the previous screen.
        TitleTopBar(
            title = stringResource(Res.string.domain_zone_exclusions_title),
            onBack = { navController.popBackStack() }
        )
        // Placed after the top bar, so fillMaxSize takes only the height the Column has left.
        DomainZoneScreenContent(
            modifier = Modifier.fillMaxSize(),
            geoZones = geoZones,
            excludedGeoZones = excludedGeoZones,
            onRemove = onRemove,
            onAdd = onAdd
        )
    }
}
