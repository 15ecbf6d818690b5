/*
 * Shows a modal connection-error dialog with a centred, localized title, the caller's error text
 * in smaller dimmed type, and a full-width "Ok" button. The button and the dialog's own dismiss
 * gestures call the same onDismissRequest callback. The dialog stays visible while this function
 * is composed, so that callback has to stop composing it to close the dialog.
 */
package com.alletia.vpn.feature.home.presentation.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.vpn_error

/**
 * The opt-in is required because BasicAlertDialog is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ConnectionErrorDialog(error: String, onDismissRequest: () -> Unit) {
    BasicAlertDialog(onDismissRequest = onDismissRequest) {
        // Wrapping width and height lets the card size itself to the title, message and button.
        Card(
            modifier = Modifier.wrapContentWidth().wrapContentHeight(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                contentColor = MaterialTheme.colorScheme.onSurface
            ),
            shape = MaterialTheme.shapes.large
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // This per-child alignment centres only the title, while the message and button
                // follow the column's start alignment.
                Text(
                    stringResource(Res.string.vpn_error),
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(Modifier.height(24.dp))
                // Alpha 0.7 on onSurface makes the message lighter than the full-opacity title.
                Text(
                    error,
                    color = MaterialTheme.colorScheme.onSurface.copy(.7f),
                    style = MaterialTheme.typography.titleSmall
                )
                Spacer(Modifier.height(12.dp))
                // fillMaxWidth makes the tap target span the card's padded width.
                TextButton(
                    onClick = onDismissRequest,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Ok")
                }
            }
        }
    }
}
