/*
 * Shows four settings action tiles as two rows of two, each tile wired to its own click callback.
 * A tile turns green with black content when `currentPage` matches its bottom-sheet screen and
 * `selectable` is true; otherwise it uses the theme's surface colours. The scanner tile has no
 * matching screen, so its colours never change. Both rows are emitted straight into the caller's
 * layout, so the enclosing container decides how they stack.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.ui.model.settings.SettingsBottomSheetScreen

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.debug_title
import alnelix.composeapp.generated.resources.dns
import alnelix.composeapp.generated.resources.ic_chat
import alnelix.composeapp.generated.resources.ic_logs
import alnelix.composeapp.generated.resources.ic_scanner
import alnelix.composeapp.generated.resources.network_settings
import alnelix.composeapp.generated.resources.our_telegram
import alnelix.composeapp.generated.resources.scan_qr

/**
 * A null `currentPage` matches no screen, and `selectable = false` turns off every highlight
 * whatever page is set, so all tiles then render in surface colours.
 */
@Composable
fun SettingsTopActions(
    modifier: Modifier = Modifier,
    selectable: Boolean = true,
    currentPage: SettingsBottomSheetScreen?,
    onChatClick: () -> Unit,
    onScannerClick: () -> Unit,
    onLogsClick: () -> Unit,
    onNetworkSettingsClick: () -> Unit
) {
    // Each tile takes `weight(1f)`, so the two tiles split the row width evenly after the 10dp gap
    // between them.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SettingsActionTile(
            modifier = Modifier.weight(1f),
            iconRes = Res.drawable.ic_chat,
            label = stringResource(Res.string.our_telegram),
            containerColor = if (currentPage == SettingsBottomSheetScreen.Support && selectable) {
                green
            } else {
                MaterialTheme.colorScheme.surfaceContainer
            },
            contentColor = if (currentPage == SettingsBottomSheetScreen.Support && selectable) {
                Color.Black
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            onClick = onChatClick
        )
        // The scanner tile always uses surface colours, since no screen value is tested for it.
        SettingsActionTile(
            modifier = Modifier.weight(1f),
            iconRes = Res.drawable.ic_scanner,
            label = stringResource(Res.string.scan_qr),
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
            onClick = onScannerClick
        )
    }
    // This second row is built with a fresh `Modifier`, so only the first row receives the
    // caller's `modifier`.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        SettingsActionTile(
            modifier = Modifier.weight(1f),
            iconRes = Res.drawable.ic_logs,
            label = stringResource(Res.string.debug_title),
            containerColor = if (currentPage == SettingsBottomSheetScreen.Debug && selectable) {
                green
            } else {
                MaterialTheme.colorScheme.surfaceContainer
            },
            contentColor = if (currentPage == SettingsBottomSheetScreen.Debug && selectable) {
                Color.Black
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            onClick = onLogsClick
        )
        SettingsActionTile(
            modifier = Modifier.weight(1f),
            iconRes = Res.drawable.dns,
            label = stringResource(Res.string.network_settings),
            containerColor = if (currentPage == SettingsBottomSheetScreen.NetworkSettings && selectable) {
                green
            } else {
                MaterialTheme.colorScheme.surfaceContainer
            },
            contentColor = if (currentPage == SettingsBottomSheetScreen.NetworkSettings && selectable) {
                Color.Black
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            onClick = onNetworkSettingsClick
        )
    }
}
