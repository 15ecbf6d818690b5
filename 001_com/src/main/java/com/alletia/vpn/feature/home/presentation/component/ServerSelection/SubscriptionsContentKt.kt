package com.alletia.vpn.feature.home.presentation.component.ServerSelection

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.NetworkPing
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.subscriptions_delete
import alnelix.composeapp.generated.resources.subscriptions_nodes_empty
import alnelix.composeapp.generated.resources.subscriptions_ping
import alnelix.composeapp.generated.resources.subscriptions_refresh

internal val refreshIcon:
    @Composable ()
    -> Unit =
    {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(
                resource =
                    Res
                        .string
                        .subscriptions_refresh
            ),
            tint = MaterialTheme.colorScheme.outline
        )
    }

/**
 * Uses the theme's outline colour like the other icons here, so all three change together when the
 * colour scheme changes.
 */
internal val deleteIcon:
    @Composable ()
    -> Unit =
    {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(
                resource =
                    Res
                        .string
                        .subscriptions_delete
            ),
            tint = MaterialTheme.colorScheme.outline
        )
    }

/**
 * Same shape as refreshIcon; only the image and the spoken label differ.
 */
internal val pingIcon:
    @Composable ()
    -> Unit =
    {
        Icon(
            imageVector = Icons.Default.NetworkPing,
            contentDescription = stringResource(
                resource =
                    Res
                        .string
                        .subscriptions_ping
            ),
            tint = MaterialTheme.colorScheme.outline
        )
    }

// List item shown when a subscription has no nodes.
internal val nodesEmptyItem:
    @Composable LazyItemScope.()
    -> Unit =
    {
        Text(
            text =
                stringResource(
                    resource =
                        Res
                            .string
                            .subscriptions_nodes_empty
                ),
            style =
                MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.outline,
            modifier = Modifier
                .padding(
                    horizontal =
                        20.dp,
                    vertical = 12.dp
                )
        )
    }
