/*
 * Draws a debug toggle: a switch followed by a localized label in one row, spaced 12 dp apart. The
 * switch holds no state of its own. It shows the `debug` value passed in and reports each flip
 * through `onDebugChange`, so the caller must store the new value and recompose before the switch
 * moves.
 */
package com.alletia.vpn.ui.component.settings.debug

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.vpn.core.design_system.theme.green
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.debug_switch_label

@Composable
fun ManageDebugBlock(
    modifier: Modifier = Modifier,
    debug: Boolean,
    onDebugChange: (Boolean) -> Unit,
) {

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the checked track uses the design-system green; every other switch color keeps the
        // Material defaults.
        Switch(
            checked = debug,
            onCheckedChange = onDebugChange,
            colors = SwitchDefaults.colors(
                checkedTrackColor = green,
            ),
        )
        // The label has no click handler, so tapping the text does not toggle the switch.
        Text(
            text = stringResource(Res.string.debug_switch_label),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}
