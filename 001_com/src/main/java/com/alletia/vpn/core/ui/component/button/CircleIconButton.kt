/*
 * Draws a circular Material 3 button that shows one icon loaded from a drawable resource. The
 * caller sets the container and content colors, and the padding defaults to 16 dp on every side.
 */
package com.alletia.vpn.core.ui.component.button

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

@Composable
fun CircleIconButton(
    modifier: Modifier = Modifier,
    icon: DrawableResource,
    contentDescription: String?,
    containerColor: Color,
    contentColor: Color,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    onClick: () -> Unit,
) {
    // Only the container and content colors are replaced; disabled colors keep the ButtonDefaults
    // values. No enabled flag is passed, so the button is always enabled.
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = containerColor,
            contentColor = contentColor,
        ),
        contentPadding = contentPadding,
    ) {
        // No tint is given, so the icon takes the content color that the button provides to its
        // content.
        Icon(
            painter = painterResource(icon),
            contentDescription = contentDescription,
        )
    }
}
