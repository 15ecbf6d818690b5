/*
 * Draws one tappable settings row (an optional icon and a title) with a divider beneath it. The
 * selected flag sets both the row's background and the colour shared by the icon and the text, and
 * each tap calls onClick.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.alletia.vpn.core.design_system.theme.green
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun SettingsRowItem(
    modifier: Modifier = Modifier,
    selected: Boolean,
    icon: DrawableResource? = null,
    title: String,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(12.dp),
    onClick: () -> Unit,
) {
    // A selected row gets the design-system green fill. An unselected row is transparent, so
    // whatever surface lies behind it shows through.
    val containerColor =
        if (selected)
            green
        else
            Color.Transparent

    // Black content stays readable on the green fill. Unselected rows use the theme's onSurface
    // colour instead, so they follow light and dark themes.
    val contentColor =
        if (selected)
            Color.Black
        else
            MaterialTheme.colorScheme.onSurface

    Column(
        horizontalAlignment = Alignment.Start
    ) {
        // The caller's modifier goes on this Row, not the Column, so the divider never picks it
        // up. Background and clickable come before padding, so the colour and the tap area cover
        // the full padded row.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .background(containerColor)
                .clickable { onClick.invoke() }
                .padding(20.dp),
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Without an icon only the title is drawn. The spacedBy gap applies only between
            // children, so no gap is left before it.
            icon?.let {
                Icon(
                    painter = painterResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = contentColor
                )
            }

            Text(
                text = title,
                color = contentColor
            )
        }

        // The divider sits outside the Row, so it is neither tinted by selection nor part of the
        // tap area.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
