/*
 * Fills the shared MessageDialog with the device-limit texts. The primary action maps to onProfile
 * and every dismissal path maps to onDismiss.
 */
package com.alletia.vpn.ui.component.auth

import androidx.compose.runtime.Composable
import com.alletia.vpn.ui.component.common.MessageDialog
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.device_limit_message
import alnelix.composeapp.generated.resources.device_limit_open_profile
import alnelix.composeapp.generated.resources.device_limit_title
import alnelix.composeapp.generated.resources.dialog_cancel

/**
 * Sign-in was refused because the account already uses all its devices. The primary action opens
 * the profile, where devices are managed; cancelling, a tap outside and Escape call onDismiss.
 */
@Composable
fun DeviceLimitDialog(
    onDismiss: () -> Unit,
    onProfile: () -> Unit,
) {
    // Passing dismissText makes MessageDialog show a cancel button. onProfile is handed over as
    // is, so hiding the dialog after opening the profile is left to the caller.
    MessageDialog(
        title = stringResource(Res.string.device_limit_title),
        message = stringResource(Res.string.device_limit_message),
        actionText = stringResource(Res.string.device_limit_open_profile),
        onAction = onProfile,
        onDismiss = onDismiss,
        dismissText = stringResource(Res.string.dialog_cancel),
    )
}
