/*
 * Shows the optional-update notice through MessageDialog, inserting the latest version into the
 * localized message.
 */
package com.alletia.vpn.ui.component.common

import androidx.compose.runtime.Composable
import com.alletia.shared.feature.startApp.domain.model.AppUpdateStatus
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.dialog_ok
import alnelix.composeapp.generated.resources.update_available_message
import alnelix.composeapp.generated.resources.update_available_title

/**
 * Tells the user that [AppUpdateStatus.latestVersion] is out. The app stays usable, so the button,
 * a tap outside and Escape all just call onDismiss; the caller records the prompt as shown there.
 */
@Composable
fun RecommendedAppUpdateDialog(
    status: AppUpdateStatus,
    onDismiss: () -> Unit,
) {
    // onDismiss serves as both onAction and onDismiss, and no dismissText is passed, so the dialog
    // has a single OK button and every way out ends the same way.
    MessageDialog(
        title = stringResource(Res.string.update_available_title),
        message = stringResource(Res.string.update_available_message, status.latestVersion),
        actionText = stringResource(Res.string.dialog_ok),
        onAction = onDismiss,
        onDismiss = onDismiss,
    )
}
