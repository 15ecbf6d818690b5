/*
 * Renders the network settings screen as a lazy list with three rows: a routing on/off row, a
 * routing settings link shown only while routing is on, and a DNS settings link. The routing state
 * is read from the view model's routingEnabled flow and is changed only through the view model's
 * enableRouting and disableRouting calls. The screen keeps no local copy of that state. Navigation
 * to the two sub-screens goes through the passed NavHostController.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.core.ui.component.ListItems.LeadingTitleTrailingListItem
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.viewModel.NetworkSettingsViewModel

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.dns_settings
import alnelix.composeapp.generated.resources.routing
import alnelix.composeapp.generated.resources.routing_off
import alnelix.composeapp.generated.resources.routing_on
import alnelix.composeapp.generated.resources.routing_settings_title

@Composable
fun NetworkSettingsScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    viewModel: NetworkSettingsViewModel = koinViewModel()
) {
    // Collecting the flow as state makes the whole list recompose on each emission; the switch and
    // the conditional row both read this one value, so the switch moves only when the flow emits,
    // not on the tap itself.
    val routingEnabled by viewModel.routingEnabled.collectAsState()

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp)
    ) {
        // Stable keys let animateItem animate the routing settings row in and out when the toggle
        // flips, without the other rows being treated as new items.
        item(key = "routing_switch") {
            val routingStatusText = if (routingEnabled) {
                stringResource(Res.string.routing_on)
            } else {
                stringResource(Res.string.routing_off)
            }
            // The title joins the status word and the routing label with one space, so it reads as
            // the routing_on or routing_off text followed by the routing text.
            val routingStatus = "$routingStatusText ${stringResource(Res.string.routing)}"

            LeadingTitleTrailingListItem(
                modifier = Modifier.animateItem(),
                title = routingStatus,
                titleColor = MaterialTheme.colorScheme.onSurface,
                onClick = {
                    if (routingEnabled) {
                        viewModel.disableRouting()
                    } else {
                        viewModel.enableRouting()
                    }
                },
                trailingContent = {
                    Switch(
                        checked = routingEnabled,
                        onCheckedChange = {
                            if (it) viewModel.enableRouting() else viewModel.disableRouting()
                        },
                        colors = SwitchDefaults.colors(checkedTrackColor = green),
                    )
                },
            )
        }

        // With routing off this item is not emitted at all, so the routing settings screen can
        // only be opened while routing is on.
        if (routingEnabled) {
            item(key = "routing_button") {
                LeadingTitleTrailingListItem(
                    modifier = Modifier.animateItem(),
                    title = stringResource(Res.string.routing_settings_title),
                    titleColor = MaterialTheme.colorScheme.onSurface,
                    onClick = {
                        navController.navigate(Screen.RoutingSettingsScreen)
                    },
                )
            }
        }

        // Shown whatever the routing state is.
        item(key = "dns_button") {
            LeadingTitleTrailingListItem(
                modifier = Modifier.animateItem(),
                title = stringResource(Res.string.dns_settings),
                titleColor = MaterialTheme.colorScheme.onSurface,
                onClick = {
                    navController.navigate(Screen.DNS)
                },
            )
        }
    }
}
