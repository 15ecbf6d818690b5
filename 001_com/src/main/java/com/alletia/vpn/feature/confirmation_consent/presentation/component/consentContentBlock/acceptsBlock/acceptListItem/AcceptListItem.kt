/*
 * Draws one consent row: a round checkbox followed by text supplied by the caller, laid out side
 * by side and centred vertically. The caller owns the checked state. onCheckedChange receives no
 * new value, so the caller must work out the next state itself and pass it back in as checked.
 */
package com.alletia.vpn.feature.confirmation_consent.presentation.component.consentContentBlock.acceptsBlock.acceptListItem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.core.ui.component.Checkbox.CircleCheckbox

@Composable
fun AcceptListItem(
    modifier: Modifier = Modifier,
    checked: Boolean,
    onCheckedChange: () -> Unit,
    text: @Composable () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        // The checked fill is the theme green and the unchecked fill is transparent. The checkmark
        // is black in both cases.
        CircleCheckbox(
            checked = checked,
            checkedContainerColor = green,
            uncheckedContainerColor = Color.Transparent,
            checkmarkColor = Color.Black,
            onCheckedChange = onCheckedChange,
        )

        text()
    }
}
