/*
 * Draws a full-width top bar for auth screens, with an optional back button at the top-left and a
 * logo centered and tinted in the given color.
 */
package com.alletia.vpn.core.ui.component.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.alletia.vpn.core.ui.component.button.GlassmorphismButton
import org.jetbrains.compose.resources.painterResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.left
import alnelix.composeapp.generated.resources.sirius_logo_text

@Composable
fun AuthTopBar(
    modifier: Modifier = Modifier,
    logoColor: Color = Color.Black,
    onBackPressed: (() -> Unit)? = null,
) {
    // Children default to TopStart, which puts the back button in the top-left corner, while the
    // logo sets its own Center alignment; both sit inside 16dp horizontal and 12dp vertical
    // padding.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // A null callback removes the button, leaving only the logo.
        if (onBackPressed != null) {
            GlassmorphismButton(
                icon = Res.drawable.left,
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp),
                onClick = onBackPressed,
            )
        }
        // The null content description hides the logo from screen readers; the tint recolors it
        // with logoColor.
        Image(
            painter = painterResource(Res.drawable.sirius_logo_text),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center),
            colorFilter = ColorFilter.tint(logoColor),
        )
    }
}
