/*
 * Shows the string returned by getAppVersion as one muted line of text, in the onSurfaceVariant
 * color and bodyMedium style.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.shared.core.util.getAppVersion

@Composable
internal fun AppVersionText(modifier: Modifier = Modifier) {
    // The 12dp vertical padding is chained after the caller's modifier, so whatever the caller
    // passes is applied outside it.
    Text(
        text = getAppVersion(),
        modifier = modifier.padding(vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
