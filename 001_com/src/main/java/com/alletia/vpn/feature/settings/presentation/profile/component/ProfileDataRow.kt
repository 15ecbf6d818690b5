/*
 * Shows one read-only profile field as a caption-styled label over its value, followed by a
 * divider; nothing in it responds to taps.
 */
package com.alletia.vpn.feature.settings.presentation.profile.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

/** One profile fact: a small label above its value, with a divider below. */
@Composable
fun ProfileDataRow(
    modifier: Modifier = Modifier,
    label: String,
    value: String,
) {
    // The caller's modifier applies to the outer Column, so it affects the text block and the
    // divider together.
    Column(modifier = modifier.fillMaxWidth()) {
        // The 12dp vertical padding sits on both sides of each text block, so rows stacked one
        // after another leave 24dp around every divider.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The label uses onSurfaceVariant and the value onSurface, so the value stands out;
            // 4dp spacing separates the two.
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.caption,
            )
            Text(
                text = value,
                color = MaterialTheme.colorScheme.onSurface,
                style = AppTheme.typography.bodyLarge,
            )
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
