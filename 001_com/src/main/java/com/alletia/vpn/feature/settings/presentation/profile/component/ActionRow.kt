/*
 * Draws a full-width tappable profile row with the caller's text, a trailing chevron and a divider
 * beneath. Only the inner Row handles taps, so the divider stays outside the click and ripple
 * area.
 */
package com.alletia.vpn.feature.settings.presentation.profile.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.painterResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.chevron_right

/** Clickable profile row: the text in the primary colour and a chevron at the end. */
@Composable
fun ActionRow(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit,
) {
    // The caller's modifier goes on the outer Column, so any sizing or padding passed in applies
    // to the row and the divider together; the inner Row starts from a fresh Modifier.
    Column(modifier = modifier.fillMaxWidth()) {
        // padding follows clickable in the chain, so the 16dp vertical space lies inside the touch
        // target and the ripple covers it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .padding(vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text all the width the 20dp chevron leaves, which pushes the
            // chevron to the end; long text wraps rather than pushing the chevron off the row.
            Text(
                modifier = Modifier.weight(1f),
                text = text,
                color = MaterialTheme.colorScheme.primary,
                style = AppTheme.typography.bodyLarge,
            )
            // The chevron is decorative; the text carries the meaning.
            Icon(
                painter = painterResource(Res.drawable.chevron_right),
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
