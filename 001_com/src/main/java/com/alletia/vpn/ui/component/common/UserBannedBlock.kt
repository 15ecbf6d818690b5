/*
 * Shows a banned-account notice as an error-outlined card with a block icon, a title, an
 * explanation and a logout button in the error palette. border comes before padding in the
 * modifier chain, so the 1dp line runs along the outer edge and the 16dp inset lies inside it. The
 * only callback is onLogout, which the button calls directly; the card neither signs out nor hides
 * itself.
 */
package com.alletia.vpn.ui.component.common

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.ui.component.button.PrimaryButton

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.logout_button
import alnelix.composeapp.generated.resources.user_banned_message
import alnelix.composeapp.generated.resources.user_banned_title

/**
 * Shown in place of the plans for a banned account. Logging out is the only action offered.
 */
@Composable
fun UserBannedBlock(
    modifier: Modifier = Modifier,
    onLogout: () -> Unit,
) {
    // Same outlined card as SubscriptionRequired, drawn in the error colour.
    Column(
        modifier = modifier
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.error,
                shape = RoundedCornerShape(16.dp)
            ).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null contentDescription makes accessibility services skip the icon.
        Icon(
            modifier = Modifier.size(60.dp),
            imageVector = Icons.Default.Block,
            tint = MaterialTheme.colorScheme.error,
            contentDescription = null
        )

        // The title uses onSurface with titleLarge, and the message below uses outline with
        // titleMedium, so the pair reads as a heading and its detail.
        Text(
            text = stringResource(Res.string.user_banned_title),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge
        )

        Text(
            text = stringResource(Res.string.user_banned_message),
            color = MaterialTheme.colorScheme.outline,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium
        )

        // The 12dp top padding adds to the 12dp column spacing, so 24dp separate the message from
        // the button. The error and onError colours make the button match the red border.
        PrimaryButton(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth(),
            text = stringResource(Res.string.logout_button),
            textStyle = MaterialTheme.typography.bodyMedium,
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError,
            onClick = onLogout
        )
    }
}
