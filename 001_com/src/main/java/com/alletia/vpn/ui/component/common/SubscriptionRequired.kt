/*
 * Draws a card telling the user that some content needs a paid plan, with one button to pick a
 * plan. A single Column stacks a badge, a lock icon, the caller's title, an optional subtitle and
 * the button, centred and 12dp apart. The badge and button labels come from generated string
 * resources, while the title and subtitle come from the caller. The only interaction is onClick,
 * which is passed to the button.
 */
package com.alletia.vpn.ui.component.common

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.soldebex.vpn.core.ui.component.badges.FilledBadge
import com.alletia.vpn.core.ui.component.button.PrimaryButton

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.pro_status
import alnelix.composeapp.generated.resources.subscription_choose_plan

/**
 * The caller's modifier is applied to the outer Column only, and onClick is wired to the button
 * alone, not to the whole card.
 */
@Composable
fun SubscriptionRequired(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The border comes before the padding, so the outline sits at the outer edge and the content
    // is inset 16dp inside it. Reversing the order would draw the outline 16dp inside the bounds.
    Column(
        modifier = modifier
            .border(
                width = 1.dp,
                color = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(16.dp)
            ).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // align(Start) overrides the column's centring for this child only, so the badge sits at
        // the leading edge. copy(0.5f) sets the container colour's alpha to 50%.
        FilledBadge(
            modifier = Modifier
                .align(Alignment.Start),
            title = stringResource(Res.string.pro_status),
            containerColor = MaterialTheme.colorScheme.onPrimaryContainer.copy(0.5f),
            contentColor = MaterialTheme.colorScheme.onPrimary,
            shape = RoundedCornerShape(12.dp)
        )

        // A null contentDescription marks the icon as decorative.
        Icon(
            modifier = Modifier.size(60.dp),
            imageVector = Icons.Default.LockOpen,
            tint = MaterialTheme.colorScheme.outlineVariant,
            contentDescription = null
        )

        Text(
            text = title,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleLarge
        )

        // With a null subtitle nothing is emitted, so no extra 12dp gap appears.
        subtitle?.let {
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.outline,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
        }

        // The 12dp top padding adds to the column's 12dp spacing, leaving 24dp above the button.
        PrimaryButton(
            modifier = Modifier
                .padding(top = 12.dp)
                .fillMaxWidth(),
            text = stringResource(Res.string.subscription_choose_plan),
            textStyle = MaterialTheme.typography.bodyMedium,
            onClick = onClick
        )
    }
}
