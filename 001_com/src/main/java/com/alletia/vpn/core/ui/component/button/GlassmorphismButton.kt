/*
 * Button made of a translucent container and a row holding an icon and a label. Clicks, shape,
 * border and padding are all handed to GlassmorphismContainer; this function sets the defaults and
 * lays out the content. By default the fill is the surface colour at 60% alpha, the border is the
 * same colour at 20% alpha, and the text is SemiBold body.
 */
package com.alletia.vpn.core.ui.component.button

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.soldebex.vpn.core.ui.component.Containers.GlassmorphismContainer
import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Draws an optional icon and optional text in one row. Both are optional, so with neither the
 * container still shows and still takes clicks, with nothing inside. The color defaults read the
 * current MaterialTheme when called.
 */
@Composable
fun GlassmorphismButton(
    modifier: Modifier = Modifier,
    icon: DrawableResource?,
    text: String? = null,
    containerColor: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    shape: RoundedCornerShape = RoundedCornerShape(10.dp),
    border: BorderStroke = BorderStroke(
        width = 1.dp,
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.2f)
    ),
    contentPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
    iconSize: Dp = 24.dp,
    textStyle: TextStyle = AppTheme.typography.body.copy(fontWeight = FontWeight.SemiBold),
    onClick: () -> Unit
) {
    // Every styling parameter is passed on as given; nothing is adjusted or combined here.
    GlassmorphismContainer(
        modifier = modifier,
        containerColor = containerColor,
        shape = shape,
        border = border,
        contentPadding = contentPadding,
        onClick = onClick
    ) {
        // spacedBy puts the 6.dp gap only between children, so a lone icon or lone text gets no
        // extra spacing.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no contentDescription, so any label screen readers announce comes from
            // the text alone.
            icon?.let {
                // Only the width is set from iconSize; the height is not set here. contentColor
                // tints the icon as well as the text.
                Icon(
                    painter = painterResource(it),
                    contentDescription = null,
                    modifier = Modifier.width(iconSize),
                    tint = contentColor
                )
            }

            // The explicit color argument wins over any colour in textStyle, so contentColor
            // always sets the text colour.
            text?.let {
                Text(
                    text = it,
                    color = contentColor,
                    style = textStyle
                )
            }
        }
    }
}
