/*
 * Draws the body of a snackbar as one rounded Row, with no host, timing or queue of its own; the
 * caller places it and decides when it goes. The colours default to the theme's inverse surface
 * pair. textColor also tints both icons, so they always match the text.
 */
package com.alletia.vpn.core.ui.component.Snackbars

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.cd_dismiss
import alnelix.composeapp.generated.resources.rounded_close_24

/**
 * Rounded snackbar body: optional leading icon tinted like the text, the message, and a close
 * button (only with withDismissAction) that calls onDismiss. The border is drawn only when given.
 */
@Composable
fun CustomSnackbar(
    modifier: Modifier = Modifier,
    message: String,
    icon: DrawableResource? = null,
    withDismissAction: Boolean = false,
    backgroundColor: Color = MaterialTheme.colorScheme.inverseSurface,
    textColor: Color = MaterialTheme.colorScheme.inverseOnSurface,
    borderStroke: BorderStroke? = null,
    onDismiss: () -> Unit,
) {
    // One shape serves both clip and border, so the outline follows the same 12dp corners as the
    // fill.
    val shape = RoundedCornerShape(12.dp)
    // clip comes before background, so the fill is rounded. The border is drawn over the fill, and
    // padding comes last, so it is inside both. The end padding shrinks to 4dp when the close
    // IconButton, which has its own minimum touch area, sits at the edge.
    Row(
        modifier = modifier
            .clip(shape)
            .background(backgroundColor)
            .then(if (borderStroke != null) Modifier.border(borderStroke, shape) else Modifier)
            .padding(start = 16.dp, end = if (withDismissAction) 4.dp else 16.dp, top = 8.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no contentDescription, so screen readers announce only the message.
        if (icon != null) {
            Icon(
                modifier = Modifier.size(24.dp),
                painter = painterResource(icon),
                contentDescription = null,
                tint = textColor,
            )
        }
        // weight(1f) gives the message the width between the icon and the close button. With no
        // maxLines set, a long message wraps onto more lines.
        Text(
            modifier = Modifier.weight(1f),
            text = message,
            color = textColor,
            style = AppTheme.typography.body,
        )
        if (withDismissAction) {
            // onDismiss is wired only here, so without withDismissAction the snackbar has no
            // dismiss control of its own.
            IconButton(onClick = onDismiss) {
                Icon(
                    painter = painterResource(Res.drawable.rounded_close_24),
                    contentDescription = stringResource(Res.string.cd_dismiss),
                    tint = textColor,
                )
            }
        }
    }
}
