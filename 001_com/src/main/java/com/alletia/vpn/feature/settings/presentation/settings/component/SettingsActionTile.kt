/*
 * Builds a clickable settings tile: a rounded container filled with containerColor, holding a 24dp
 * icon above a single-line label, both tinted with contentColor. The caller supplies the resource,
 * text, colours and click handler, so one component serves every tile variant. padding comes last
 * in the modifier chain, so the 16dp inset lies inside both the filled shape and the click area,
 * and the 12dp column spacing separates icon and label.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Rounded tile with an icon above a one-line label, both in contentColor. The caller picks the
 * colours, so highlighting is decided outside.
 */
@Composable
fun SettingsActionTile(
    modifier: Modifier = Modifier,
    iconRes: DrawableResource,
    label: String,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so the fill and the ripple keep the rounded shape.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(containerColor)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The icon is decorative; the label carries the meaning.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = contentColor,
        )
        // maxLines 1 with Ellipsis keeps the tile's height the same whatever the label's length: a
        // label too wide for the tile is cut with an ellipsis instead of wrapping.
        Text(
            text = label,
            color = contentColor,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
