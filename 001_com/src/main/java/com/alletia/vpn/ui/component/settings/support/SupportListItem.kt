/*
 * Renders one support chat option as a full-width tappable row, showing an icon and a title loaded
 * from the SupportChat's resource ids, and passes each tap to the caller's onClick.
 */
package com.alletia.vpn.ui.component.settings.support

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.model.settings.support.SupportChat

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun SupportListItem(
    modifier: Modifier = Modifier,
    support: SupportChat,
    onClick: () -> Unit
) {
    // Keyed on onClick, so the same wrapper lambda is kept across recompositions until the caller
    // passes a different callback.
    val onClickAction = remember(onClick) { { onClick.invoke() } }
    // Clickable comes before padding, so the 20 dp vertical padding is part of the tap area too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClickAction)
            .padding(vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null description marks the icon as decorative, so accessibility services read only the
        // title text.
        Image(
            painter = painterResource(support.iconRes),
            contentDescription = null,
            modifier = Modifier.size(34.dp)
        )
        Text(
            text = stringResource(support.titleRes),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}
