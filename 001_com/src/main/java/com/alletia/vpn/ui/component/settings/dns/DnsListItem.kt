/*
 * Renders one selectable entry in a DNS settings list, with a circular checkbox and the DNS name
 * on the left and an optional DoH switch on the right. The row keeps no state of its own. Tapping
 * the row or the checkbox calls onSelectedChange, so the caller must update selected. The DoH
 * switch fades in only while the row is selected, and it reports each toggle through onDohChange.
 */
package com.alletia.vpn.ui.component.settings.dns

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.core.ui.component.Checkbox.CircleCheckbox

@Composable
fun DnsListItem(
    modifier: Modifier = Modifier,
    selected: Boolean,
    onSelectedChange: () -> Unit,
    dns: String,
    dohAvailable: Boolean,
    dohEnabled: Boolean? = null,
    onDohChange: (Boolean) -> Unit,
) {
    // The height is fixed at 74dp. Padding comes after clickable, so the 20dp vertical padding
    // still lies inside the tappable area and the content keeps 34dp of height.
    Row(
        modifier = modifier
            .height(74.dp)
            .fillMaxWidth()
            .clickable(
                onClick = { onSelectedChange() },
            )
            .padding(vertical = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox uses the same callback as the row click, so both paths act alike.
            CircleCheckbox(
                checked = selected,
                checkedContainerColor = green,
                uncheckedContainerColor = Color.Transparent,
                checkmarkColor = Color.Black,
                onCheckedChange = onSelectedChange,
            )
            Text(
                text = dns,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
        // The switch shows only when dohAvailable is true and dohEnabled is non-null. A null
        // dohEnabled hides it even if DoH is available.
        if (dohAvailable) {
            if (dohEnabled != null) {
                // Deselecting the row fades the switch out but leaves dohEnabled unchanged.
                AnimatedVisibility(
                    visible = selected,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The switch stays where it is until the caller passes the new value back
                        // as dohEnabled.
                        Switch(
                            checked = dohEnabled,
                            onCheckedChange = onDohChange,
                            colors = SwitchDefaults.colors(
                                checkedTrackColor = green,
                            ),
                        )
                        Text(
                            text = "DoH",
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }
            }
        }
    }
}
