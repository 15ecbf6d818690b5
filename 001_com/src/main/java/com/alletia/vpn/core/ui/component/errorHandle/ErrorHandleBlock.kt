/*
 * Renders a centred error summary: one error-tinted icon, then one Text per error, spaced 8 dp
 * apart. The caller sets the size and placement through modifier. The block only displays; it
 * keeps no state and offers no action.
 */
package com.alletia.vpn.core.ui.component.errorHandle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.painterResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.rounded_error_24

/**
 * Shows an error icon and, below it, the message of every Error passed in, one line each in list
 * order.
 */
@Composable
fun ErrorHandleBlock(
    modifier: Modifier = Modifier,
    errors: List<HandlePresentationState.Error>,
) {
    // Children are centred horizontally, so short messages line up under the icon at any width the
    // caller gives.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description because the messages below carry the meaning.
        Icon(
            modifier = Modifier.size(40.dp),
            painter = painterResource(Res.drawable.rounded_error_24),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.error,
        )
        // An empty list leaves the icon standing alone, and a repeated error is shown as many
        // times as it occurs.
        errors.forEach { error ->
            Text(
                text = error.message,
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = AppTheme.typography.body,
            )
        }
    }
}
