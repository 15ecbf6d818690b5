/*
 * Renders the home screen's connection panel: a top bar, an optional banner, a body picked by the
 * connection state, and a toggle button pinned to the bottom. All data comes in through
 * parameters. The only state kept here is a scroll state and, while connected, the size used for
 * the info cards. In the Connected state the info column and observeScrollOverflow read the same
 * scroll state, so the card size reacts to whether the column overflows its height. The button's
 * label and spinner follow the connection state, and each tap goes to onToggleConnection, which
 * leaves connecting and disconnecting to the caller.
 */
package com.alletia.vpn.ui.component.home.content.connectionController

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.core.domain.model.billingApi.isFreeTariff
import com.alletia.shared.core.domain.model.billingApi.isGiftSubscription
import com.alletia.shared.core.domain.model.vpn.controller.VpnUIState
import com.alletia.shared.core.domain.model.vpn.coordinator.SelectedServer
import com.alletia.shared.feature.home.presentation.model.HomeConnectionState
import com.alletia.vpn.core.ui.component.button.loadingButtons.TextLoadingButton
import com.alletia.vpn.core.util.format.TrafficFormatter
import com.alletia.vpn.ui.component.home.ConnectionStatusBlock
import com.alletia.vpn.ui.component.home.content.connectionController.bannerCard.BannerCard
import com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo.ConnectionInfoLayout
import com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo.ConnectionTimeCard
import com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo.IpCard
import com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo.RegionCard
import com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo.TrafficCardColumn
import com.alletia.vpn.ui.component.home.content.connectionController.connectionTopBar.ConnectionTopBar
import com.alletia.vpn.ui.designSystem.typography.AppTheme
import com.alletia.vpn.ui.modifiers.verticalColumnScrollbar
import com.alletia.vpn.ui.util.openUrl

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.connection_disable
import alnelix.composeapp.generated.resources.connection_enable
import alnelix.composeapp.generated.resources.select_server_to_enable_vpn
import alnelix.composeapp.generated.resources.vpn_error

@Composable
fun ConnectionController(
  modifier: Modifier = Modifier,
  navController: NavHostController,
  vpnUiState: VpnUIState,
  selectedServer: SelectedServer?,
  connectionState: HomeConnectionState,
  userProfileState: UserProfile,
  onToggleConnection: () -> Unit
) {
  // This scroll state is remembered at the top level rather than inside the Connected branch, so
  // it lives as long as the panel does. The Connected column scrolls with it, and the overflow
  // observer reads the same object to decide the card size.
  val scrollState = rememberScrollState()
  // The banner shows when either check on the profile is true. Any other profile gets no banner
  // and no extra 116 dp at the top.
  val showAdBanner = userProfileState.isGiftSubscription() || userProfileState.isFreeTariff()

  // The divider comes first in the Row, so it draws a thin line along the panel's leading edge.
  Row(modifier = modifier) {
    VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)

    // The column and the button are stacked in one Box, so the button floats above the content at
    // the bottom instead of taking a place in the column's flow.
    Box(modifier = Modifier.fillMaxSize()) {
      // The 72 dp bottom padding equals the button's 52 dp height plus its 20 dp bottom padding.
      // It keeps the last card from sliding under the button. If the button's size or padding
      // changes, this value must change with it.
      Column(modifier = Modifier.fillMaxHeight().padding(bottom = 72.dp)) {
        ConnectionTopBar(navController = navController)

        if (showAdBanner) {
          BannerCard(modifier = Modifier.height(116.dp), onClick = {
            openUrl("https://vendor.example/ru/pricing/")
          })
        }

        // Centering matters only for the states whose content doesn't fill the box, such as the
        // select-server prompt. The Connected and Connecting bodies fill it with fillMaxSize.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
          // Connected, Connecting and Failed get their own bodies. Every other state, including
          // Disconnecting, shows the prompt to pick a server.
          when (connectionState) {
            is HomeConnectionState.Connected -> {
              // BoxWithConstraints supplies maxHeight, which keys both the layout state and the
              // overflow effect below.
              BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // Keying remember on maxHeight replaces the state with a new Regular one whenever
                // the available height changes. This gives the restarted effect a fresh starting
                // size.
                val infoLayoutState = remember(maxHeight) { mutableStateOf(ConnectionInfoLayout.Regular) }
                val infoLayout by infoLayoutState
                // Step down to a smaller layout while the info cards don't fit without scrolling
                LaunchedEffect(maxHeight) {
                  // maxValue above zero means the column overflows and can scroll, so the layout
                  // steps down one size; it never steps back up until maxHeight changes and the
                  // collection restarts from Regular.
                  observeScrollOverflow(scrollState, infoLayoutState)
                }

                Column(
                  modifier =
                    Modifier.fillMaxSize()
                      .verticalScroll(scrollState)
                      .verticalColumnScrollbar(
                        scrollState = scrollState,
                        scrollBarTrackColor = MaterialTheme.colorScheme.surface,
                        scrollBarColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                        showScrollBarTrack = false
                      )
                ) {
                  // An empty IP string skips the card, but the divider after it is still drawn.
                  if (vpnUiState.ip.isNotEmpty()) {
                    IpCard(layout = infoLayout, ipAddress = vpnUiState.ip)
                  }

                  HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

                  // With no selected server the region card is left out, while its divider still
                  // appears.
                  selectedServer?.let { server ->
                    RegionCard(layout = infoLayout, server = server)
                  }

                  HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

                  vpnUiState.time.let { time ->
                    ConnectionTimeCard(
                      layout = infoLayout,
                      days = time.days,
                      hours = time.hours,
                      minutes = time.minutes,
                      seconds = time.seconds
                    )
                  }

                  HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

                  // formatToValueSuffix returns a pair that is split into a number and a unit. The
                  // traffic card shows them separately for download and upload.
                  val (downValue, downUnit) =
                    TrafficFormatter.formatToValueSuffix(vpnUiState.traffic.downloaded)
                  val (upValue, upUnit) =
                    TrafficFormatter.formatToValueSuffix(vpnUiState.traffic.uploaded)

                  TrafficCardColumn(
                    layout = infoLayout,
                    downloaded = downValue,
                    downloadedUnit = downUnit,
                    uploaded = upValue,
                    uploadedUnit = upUnit
                  )
                }
              }
            }
            is HomeConnectionState.Connecting -> {
              Box(modifier = Modifier.fillMaxSize()) {
                // The status message sits at the top of the box, and the spinner is centered in
                // the remaining space.
                ConnectionStatusBlock(modifier = Modifier.align(Alignment.TopCenter), connectionStatusMessage = connectionState.message)

                CircularProgressIndicator(
                  modifier = Modifier.size(48.dp).align(Alignment.Center),
                  color = MaterialTheme.colorScheme.primary,
                  strokeWidth = 4.dp,
                  trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                  strokeCap = StrokeCap.Round
                )
              }
            }
            is HomeConnectionState.Failed -> {
              Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                  // The failure view stacks a fixed error title over the message carried by the
                  // Failed state, with a 4 dp gap between them.
                  Text(text = stringResource(Res.string.vpn_error),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.bodyLarge
                  )

                  Spacer(Modifier.height(4.dp))

                  Text(text = connectionState.message,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = AppTheme.typography.body
                  )
                }
              }
            }
            else ->
              Text(
                text = stringResource(Res.string.select_server_to_enable_vpn),
                modifier = Modifier.padding(horizontal = 20.dp),
                color = MaterialTheme.colorScheme.outline,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Normal)
              )
          }
        }
      }

      // The button shows its loading indicator in both transitional states, Connecting and
      // Disconnecting.
      val isLoading = connectionState is HomeConnectionState.Connecting ||
        connectionState is HomeConnectionState.Disconnecting

      // Only Connected shows the disable label. Every other state shows the enable label,
      // including Connecting, Failed and Disconnecting.
      val label = if (connectionState is HomeConnectionState.Connected) {
        stringResource(Res.string.connection_disable)
      } else {
        stringResource(Res.string.connection_enable)
      }

      // The trailing lambda forwards every click to onToggleConnection without checking the state
      // here. Any guarding against taps while loading depends on TextLoadingButton or the caller.
      TextLoadingButton(
        modifier = Modifier.align(Alignment.BottomCenter)
          .padding(horizontal = 20.dp)
          .padding(bottom = 20.dp)
          .fillMaxWidth()
          .height(52.dp),
        isLoading = isLoading,
        text = label,
        indicatorSize = 18.dp,
        textStyle = AppTheme.typography.body.copy(fontWeight = FontWeight.Normal)
      ) { onToggleConnection() }
    }
  }
}
