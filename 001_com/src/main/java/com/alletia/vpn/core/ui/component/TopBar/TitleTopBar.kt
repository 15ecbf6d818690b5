/*
 * Draws a screen header: a title centred on one line in a padded, full-width row, an optional back
 * button at the row's start, and a divider underneath. The back icon and the title share one
 * colour.
 */
package com.alletia.vpn.core.ui.component.TopBar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.ic_back

@Composable
fun TitleTopBar(
    modifier: Modifier = Modifier,
    title: String,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    onBack: (() -> Unit)? = null,
    backIcon: DrawableResource = Res.drawable.ic_back,
) {
    Column {
        // The caller's modifier is applied to this row only, not to the outer Column, so the
        // divider below never gets the caller's padding or sizing.
        Box(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 12.dp),
        ) {
            // A null onBack draws no button. The title is still centred in the row either way, so
            // its position does not depend on whether the button is present.
            if (onBack != null) {
                // This button and the title are both placed inside the same Box, so they sit in
                // one row.
                IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
                    Icon(
                        painter = painterResource(backIcon),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = contentColor,
                    )
                }
            }

            // A title that needs more than one line is cut to a single line ending in an ellipsis.
            Text(
                text = title,
                modifier = Modifier.align(Alignment.Center),
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Medium,
                ),
            )
        }
        // The divider sits outside the padded row, so it is drawn without the 8 dp horizontal
        // padding.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
