/*
 * Shows the DNS settings: one row per ConnectionDNS entry, each with a selection control and a DoH
 * switch that the entry may mark as unavailable. Both current values come from DnsViewModel and
 * are collected into Compose state. A write through setSelectedDns, setDohDns or removeDohDns
 * re-renders the rows once the view model's flow emits the new value. The whole column scrolls, so
 * a long provider list stays reachable on short windows.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.WindowInsets
import androidx.navigation.NavHostController
import com.alletia.vpn.core.domain.vpn.routing.model.ConnectionDNS
import com.alletia.vpn.core.ui.component.TopBar.TitleTopBar
import com.alletia.vpn.ui.component.settings.dns.DnsListItem
import com.alletia.vpn.ui.viewModel.DnsViewModel
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.dns_settings

/**
 * Lists the ConnectionDNS choices and writes selection and DoH changes through DnsViewModel; back
 * pops the navigation stack.
 */
@Composable
fun DnsScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    dnsScreenViewModel: DnsViewModel = koinViewModel(),
) {

    // collectAsState is called without an initial value, which requires StateFlows, so the stored
    // selection and DoH URL show on the first frame. selectedDns holds a primary address, not an
    // entry.
    val selectedDns by dnsScreenViewModel.selectedDns.collectAsState()
    val dohDns by dnsScreenViewModel.dohDns.collectAsState()
    // Background comes before the inset padding so the colour also fills behind the system bars,
    // while content stays clear of them.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(color = MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(
                top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding(),
                bottom = WindowInsets.safeContent.asPaddingValues().calculateBottomPadding(),
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Back pops one entry from navController and passes no result to the previous screen.
        TitleTopBar(
            title = stringResource(Res.string.dns_settings),
            onBack = { navController.popBackStack() },
        )
        // The 20.dp side margins apply only to the rows. The top bar above them spans the full
        // width.
        Column(
            modifier = Modifier.padding(start = 20.dp, end = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // One row per ConnectionDNS entry, in declaration order.
            for (connectionDns in ConnectionDNS.entries) {
                val dnsTitle = "${connectionDns.providerName} (${connectionDns.primaryDns})"
                // Selection is matched by primary address alone, so any two entries sharing one
                // primary address would both show as selected.
                val isSelected = selectedDns == connectionDns.primaryDns
                // The selection callback always stores this entry's primary address, so nothing on
                // this screen clears the selection. The DoH switch is shown as on when this
                // entry's dohUrl equals the stored DoH value.
                DnsListItem(
                    selected = isSelected,
                    onSelectedChange = {
                        dnsScreenViewModel.setSelectedDns(connectionDns.primaryDns)
                    },
                    dns = dnsTitle,
                    dohAvailable = connectionDns.dohAvailable,
                    dohEnabled = connectionDns.dohUrl == dohDns,
                    onDohChange = { value ->
                        if (value) {
                            // Only one DoH URL is held, so switching one entry on shows every
                            // other entry's switch as off.
                            dnsScreenViewModel.setDohDns(
                                connectionDns.dohUrl ?: ""
                            )
                        } else {
                            // This clears the single stored DoH value, whichever entry's switch
                            // was turned off.
                            dnsScreenViewModel.removeDohDns()
                        }
                    }
                )
                // Every row is followed by a divider, including the last one.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }
    }
}
