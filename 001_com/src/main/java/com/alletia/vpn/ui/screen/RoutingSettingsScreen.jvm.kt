/*
 * Builds the routing settings menu: a top bar whose back action pops the caller's navigation back
 * stack, then three rows that each navigate to their own destination through the same
 * NavHostController. The only state the screen keeps is its scroll position.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.alletia.vpn.core.ui.component.ListItems.LeadingTitleTrailingListItem
import com.alletia.vpn.core.ui.component.TopBar.TitleTopBar
import com.alletia.vpn.ui.navigation.Screen
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.routing_domain_zone_exceptions
import alnelix.composeapp.generated.resources.routing_settings_title
import alnelix.composeapp.generated.resources.routing_url_exceptions
import alnelix.composeapp.generated.resources.exclude_geosite

@Composable
fun RoutingSettingsScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
) {
    // Remembered so the scroll position is kept across recompositions instead of resetting to the
    // top.
    val scrollState = rememberScrollState()

    // The top and bottom padding comes from the safe-content insets, so the top bar and the last
    // row clear the system bars and cutouts. It is applied after verticalScroll, so this space
    // scrolls with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(
                top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding(),
                bottom = WindowInsets.safeContent.asPaddingValues().calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back action pops the back stack. The Boolean returned by popBackStack is ignored, so
        // nothing else happens when there is no entry to pop.
        TitleTopBar(
            title = stringResource(Res.string.routing_settings_title),
            onBack = { navController.popBackStack() }
        )

        // The 20dp horizontal inset applies only to the rows, so the top bar still spans the full
        // width.
        Column(
            modifier = Modifier
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each row passes a Screen value straight to navigate, so tapping pushes that
            // destination on top of this screen.
            LeadingTitleTrailingListItem(
                title = stringResource(Res.string.routing_url_exceptions),
                titleColor = MaterialTheme.colorScheme.onSurface,
                onClick = { navController.navigate(Screen.RoutingLinksScreen) }
            )

            LeadingTitleTrailingListItem(
                title = stringResource(Res.string.exclude_geosite),
                titleColor = MaterialTheme.colorScheme.onSurface,
                onClick = { navController.navigate(Screen.GeositeBlock) }
            )

            LeadingTitleTrailingListItem(
                title = stringResource(Res.string.routing_domain_zone_exceptions),
                titleColor = MaterialTheme.colorScheme.onSurface,
                onClick = { navController.navigate(Screen.DomainZoneScreen) }
            )
        }
    }
}
