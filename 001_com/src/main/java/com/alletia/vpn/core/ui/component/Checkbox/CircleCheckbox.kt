/*
 * Draws a round 24dp checkbox whose fill colour and check icon fade between states over 250 ms
 * whenever `checked` changes. The caller owns the state: a tap only calls onCheckedChange, and the
 * look changes once the caller passes a new `checked`.
 */
package com.alletia.vpn.core.ui.component.Checkbox

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.check

@Composable
fun CircleCheckbox(
    modifier: Modifier = Modifier,
    checked: Boolean,
    checkedContainerColor: Color,
    uncheckedContainerColor: Color,
    checkmarkColor: Color,
    border: BorderStroke = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    onCheckedChange: () -> Unit,
) {
    // Animation values
    val animateCheckmarkAlpha by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = tween(durationMillis = 250),
    )

    // Both animations use the same 250 ms tween, so the fill and checkmark change together. On
    // first composition each starts at its target value without animating.
    val animateContainerColor by animateColorAsState(
        targetValue = if (checked) checkedContainerColor else uncheckedContainerColor,
        animationSpec = tween(durationMillis = 250),
    )

    // Circle shape
    val shape = CircleShape

    // The border is drawn before the clip, so the outline is not cut off. The clip comes before
    // clickable, so the press ripple stays inside the circle. Padding of 6dp on each side leaves a
    // 12dp area for the icon.
    Box(
        modifier = modifier
            .border(border = border, shape = shape)
            .clip(shape = shape)
            .size(24.dp)
            .clickable { onCheckedChange() }
            .background(animateContainerColor)
            .padding(6.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The icon stays composed when unchecked and is only hidden by alpha 0, so the layout does
        // not shift between states.
        Icon(
            painter = painterResource(Res.drawable.check),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .alpha(animateCheckmarkAlpha),
            tint = checkmarkColor,
        )
    }
}
