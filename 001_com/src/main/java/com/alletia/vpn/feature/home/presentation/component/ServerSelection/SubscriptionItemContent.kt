/*
 * Maps one VLESS config, plus the caller's pinging and selection state, into the inputs of a
 * server list item. It then wires the optional callbacks so each one receives this config or its
 * id.
 */
package com.alletia.vpn.feature.home.presentation.component.ServerSelection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.soldebex.vpn.core.ui.component.ListItems.ServerListItem
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.feature.home.presentation.model.ServerStatus
import com.alletia.shared.feature.vlessSubscription.domain.model.VlessSubscription

// Renders one config row of a subscription, followed by a divider.
@Composable
internal fun SubscriptionItemContent(
    config: VlessConfig,
    pingingIds: Set<Long>,
    subscription: VlessSubscription,
    pingingConfigIds: Set<Long>,
    selectedConfigId: Long?,
    onNodeSelected: ((VlessConfig) -> Unit)?,
    onPingConfig: ((Long) -> Unit)?,
    dividerModifier: Modifier,
) {
    val location = config.remark
    // A config without an icon gets an empty flag string instead of null.
    val flag = config.icon ?: ""

    val lastPingMs = config.lastPingMs
    // A ping in progress takes precedence over a stored result. While the whole subscription or
    // this single config is being pinged, the row shows Loading even if lastPingMs holds an older
    // value. For example, lastPingMs = 80 with config.id in pingingConfigIds still gives Loading.
    val status = when {
        pingingIds.contains(subscription.id) || pingingConfigIds.contains(config.id) -> ServerStatus.Loading
        lastPingMs != null -> ServerStatus.Latency(lastPingMs)
        else -> ServerStatus.Unknown
    }
    // A null selectedConfigId means nothing is selected, so no row is highlighted.
    val isSelected = selectedConfigId != null && config.id == selectedConfigId

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With no onNodeSelected the row is disabled; with no onPingConfig, onPing is null.
        ServerListItem(
            name = location,
            flag = flag,
            status = status,
            enabled = onNodeSelected != null,
            isSelected = isSelected,
            onPing = onPingConfig?.let { callback -> { callback(config.id) } },
            onClick = { onNodeSelected?.invoke(config) },
        )

        HorizontalDivider(
            modifier = dividerModifier,
            color = MaterialTheme.colorScheme.outlineVariant,
        )
    }
}
