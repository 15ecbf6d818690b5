/*
 * Builds a settings row that pairs the debug toggle with a chip that opens a dropdown for choosing
 * how long debug logging lasts. The caller owns both values: it passes in `debug` and
 * `debugTimeMs` and gets changes back through `onDebugChange` and `onDebugTimeChange`. The only
 * state held here is whether the menu is open. While debug is on, the duration chip is dimmed and
 * ignores taps.
 */
package com.alletia.vpn.ui.component.settings.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.alletia.shared.feature.debug.domain.model.DebugTimeOption
import com.alletia.shared.feature.debug.domain.model.debugTimeOptions
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.arrow_downward
import alnelix.composeapp.generated.resources.debug_time_hour
import alnelix.composeapp.generated.resources.debug_time_minutes

@Composable
fun DebugLogsBlock(
    modifier: Modifier = Modifier,
    debug: Boolean,
    debugTimeMs: Long,
    onDebugChange: (Boolean) -> Unit,
    onDebugTimeChange: (Long) -> Unit,
) {
    // Only a tap on the chip sets this to true, and only while debug is off; dismissing the menu
    // or picking an item resets it to false.
    var expanded by remember { mutableStateOf(false) }
    // Both formats are read here because `stringResource` is composable and cannot be called from
    // the plain `formatOptionLabel` function.
    val minutesFormat = stringResource(Res.string.debug_time_minutes)
    val hourFormat = stringResource(Res.string.debug_time_hour)

    // Falls back to the second option when no option matches the stored duration
    val currentOption = debugTimeOptions.find { it.durationMs == debugTimeMs } ?: debugTimeOptions[1]

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Receives the toggle state and callback unchanged, so switching debug on or off is
        // handled entirely by the caller.
        ManageDebugBlock(
            debug = debug,
            onDebugChange = onDebugChange,
        )
        Box {
            // `enabled = !debug` blocks changes to the duration while logging is active, and the
            // half alpha on the text and icon below signals that.
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable(enabled = !debug) { expanded = true }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = formatOptionLabel(currentOption, minutesFormat, hourFormat),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (debug)
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Icon(
                    painter = painterResource(Res.drawable.arrow_downward),
                    contentDescription = null,
                    tint = if (debug)
                        MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
                    else
                        MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Sits in the same `Box` as the chip, so the menu opens anchored to it. Each item
            // reports the option's `durationMs` and closes the menu. The chip's label changes only
            // after the caller passes back the new `debugTimeMs`.
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
            ) {
                debugTimeOptions.forEach { option ->
                    DropdownMenuItem(
                        text = {
                            Text(
                                text = formatOptionLabel(option, minutesFormat, hourFormat),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        },
                        onClick = {
                            onDebugTimeChange(option.durationMs)
                            expanded = false
                        },
                    )
                }
            }
        }
    }
}

/**
 * Exactly 60 minutes returns `hourFormat` with no arguments. Any other value is passed to
 * `minutesFormat`; for example, 30 becomes `minutesFormat.format(30)`, so 120 would also show as
 * minutes.
 */
private fun formatOptionLabel(
    option: DebugTimeOption,
    minutesFormat: String,
    hourFormat: String,
): String {
    return if (option.minutes == 60) hourFormat else minutesFormat.format(option.minutes)
}
