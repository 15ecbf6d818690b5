/*
 * Draws a popup tray menu as a rounded, shadowed and bordered column of clickable rows, with
 * colors picked from the system dark or light theme. TrayMenu builds the container and hands each
 * item to TrayMenuRow along with the shared onDismiss callback. Each row tracks its own hover
 * state to highlight itself. A click always runs onDismiss before the item's own action.
 */
package com.alletia.vpn.ui.component.tray

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.alletia.vpn.core.design_system.theme.errorDark
import com.alletia.vpn.core.design_system.theme.errorLight
import com.alletia.vpn.core.design_system.theme.onSurfaceDark
import com.alletia.vpn.core.design_system.theme.onSurfaceLight
import com.alletia.vpn.core.design_system.theme.outlineVariantDark
import com.alletia.vpn.core.design_system.theme.outlineVariantLight
import com.alletia.vpn.core.design_system.theme.surfaceContainerDark
import com.alletia.vpn.core.design_system.theme.surfaceContainerHighDark
import com.alletia.vpn.core.design_system.theme.surfaceContainerHighLight
import com.alletia.vpn.core.design_system.theme.surfaceContainerLight
import org.jetbrains.compose.resources.painterResource

/**
 * Fills the space it is given and draws the items in list order from the top. An empty list leaves
 * just the empty framed box.
 */
@Composable
public fun TrayMenu(
    items: List<TrayMenuItem>,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Reads the system theme setting, not MaterialTheme, so the colors follow the OS even inside a
    // custom app theme.
    val isDark = isSystemInDarkTheme()
    val shape = RoundedCornerShape(TrayMenuDefaults.CornerRadius)

    // Outer padding leaves room for the shadow on every side.
    Box(modifier = modifier.fillMaxSize().padding(TrayMenuDefaults.ShadowPadding)) {
        // Modifier order matters here. The shadow comes before clip so it is drawn outside the
        // clipped area. The border comes after background so it paints over the fill. The padding
        // comes last so rows sit inside the border.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .shadow(
                        elevation = TrayMenuDefaults.ShadowElevation,
                        shape = shape,
                    ).clip(shape)
                    .background(if (isDark) surfaceContainerDark else surfaceContainerLight)
                    .border(
                        width = 1.dp,
                        color = if (isDark) outlineVariantDark else outlineVariantLight,
                        shape = shape,
                    ).padding(TrayMenuDefaults.ContentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Every row gets the same onDismiss, so any selection closes the menu.
            items.forEach { item ->
                TrayMenuRow(item = item, onDismiss = onDismiss)
            }
        }
    }
}

/**
 * Renders one item as a fixed-height, full-width row that is highlighted on hover and tinted
 * red-family colors when destructive.
 */
@Composable
private fun TrayMenuRow(
    item: TrayMenuItem,
    onDismiss: () -> Unit,
) {
    val isDark = isSystemInDarkTheme()
    // The same source is passed to clickable below, which emits the hover interactions that
    // collectIsHoveredAsState observes; without it isHovered would stay false.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val contentColor =
        when {
            // Destructive items use the theme error color for both icon tint and text; other items
            // use the on-surface color.
            item.isDestructive -> if (isDark) errorDark else errorLight
            else -> if (isDark) onSurfaceDark else onSurfaceLight
        }
    val backgroundColor =
        when {
            // Only hover changes the background; with no hover the row is transparent and the menu
            // surface shows through.
            isHovered -> if (isDark) surfaceContainerHighDark else surfaceContainerHighLight
            else -> Color.Transparent
        }

    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(TrayMenuDefaults.ItemHeight)
                .clip(RoundedCornerShape(TrayMenuDefaults.ItemCornerRadius))
                .background(backgroundColor)
                .pointerHoverIcon(PointerIcon.Hand)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = remember(onDismiss, item) {
                        {
                            // Dismissal runs first, then the item action. The lambda is remembered
                            // per onDismiss and item pair, so it is rebuilt when either changes.
                            onDismiss()
                            item.onClick()
                        }
                    },
                ).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no icon no space is reserved, so the title starts at the row's left padding.
        item.icon?.let { resource ->
            Icon(
                painter = painterResource(resource),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = contentColor,
            )
        }
        // The title stays on a single line and is cut with an ellipsis when it is wider than the
        // row.
        Text(
            text = item.title,
            style = MaterialTheme.typography.bodyMedium,
            color = contentColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
        )
    }
}
