/*
 * Provides the shared modal notice dialog. A BasicAlertDialog hosts a Card whose Column stacks the
 * title, a dimmed message, a full-width PrimaryButton and an optional dismiss TextButton. onAction
 * and onDismiss are independent: the primary button calls only onAction, so a caller that wants
 * the dialog gone after the action must stop showing it itself.
 */
package com.alletia.vpn.ui.component.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.alletia.vpn.core.ui.component.button.PrimaryButton

/**
 * A centred title and message with one primary action and, when [dismissText] is given, a text
 * button under it. A tap outside and Escape call onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessageDialog(
    title: String,
    message: String,
    actionText: String,
    onAction: () -> Unit,
    onDismiss: () -> Unit,
    dismissText: String? = null,
) {
    // onDismissRequest fires for a tap outside and for back or Escape. The dialog stays on screen
    // until the caller stops composing MessageDialog.
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Card(
            modifier = Modifier.wrapContentWidth().wrapContentHeight(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                contentColor = MaterialTheme.colorScheme.onSurface
            ),
            shape = MaterialTheme.shapes.large
        ) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = title, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
                // copy(.7f) sets the alpha to 0.7, so the message reads as secondary text under
                // the title.
                Text(
                    text = message,
                    color = MaterialTheme.colorScheme.onSurface.copy(.7f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleSmall,
                )
                // The extra 12dp top padding adds to the 12dp column spacing, giving 24dp between
                // the message and the button.
                PrimaryButton(
                    modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
                    text = actionText,
                    textStyle = MaterialTheme.typography.bodyMedium,
                    onClick = onAction,
                )
                // When dismissText is null, no second button is drawn, and only a tap outside or
                // Escape reaches onDismiss.
                dismissText?.let {
                    TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text(it) }
                }
            }
        }
    }
}
