/*
 * Shows a Material 3 alert dialog reporting that timed debug logging has finished, with a share
 * action and a close action. The composable keeps no state of its own, so it stays visible for as
 * long as the caller keeps composing it.
 */
package com.alletia.vpn.ui.component.settings.debug

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.debug_logging_ready_text
import alnelix.composeapp.generated.resources.debug_logging_ready_title
import alnelix.composeapp.generated.resources.debug_share_logs
import alnelix.composeapp.generated.resources.dialog_close

/**
 * Tells that the timed debug logging has ended. Share and close only report the choice; the
 * caller closes the dialog.
 */
@Composable
fun DebugLoggingReadyDialog(
    onShare: () -> Unit,
    onDismiss: () -> Unit,
) {
    // onDismissRequest uses the same callback as the Close button, so tapping outside or pressing
    // back counts the same as choosing Close.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = stringResource(Res.string.debug_logging_ready_title),
                style = AppTheme.typography.subtitle,
            )
        },
        text = {
            Text(
                text = stringResource(Res.string.debug_logging_ready_text),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.body,
            )
        },
        confirmButton = {
            TextButton(onClick = onShare) {
                // Share goes in the confirm slot, so it is the dialog's primary action, and Close
                // is the secondary one.
                Text(text = stringResource(Res.string.debug_share_logs))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = stringResource(Res.string.dialog_close))
            }
        },
    )
}
