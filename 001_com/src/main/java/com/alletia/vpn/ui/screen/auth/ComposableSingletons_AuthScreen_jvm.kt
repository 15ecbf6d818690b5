package com.alletia.vpn.ui.screen.auth

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.ui.component.Snackbars.CustomSnackbar

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.rounded_error_24

/**
 * Singleton holder for AuthScreen composables in JVM/Desktop target.
 */
internal object ComposableSingletons_AuthScreen_jvmKt {

    /**
     * Singleton lambda rendering a CustomSnackbar for AuthScreen snackbars.
     */
    internal val lambda_482322676: @Composable (SnackbarData) -> Unit = { data ->
        val onDismiss = remember(data) { { data.dismiss() } }
        CustomSnackbar(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            message = data.visuals.message,
            iconRes = Res.drawable.rounded_error_24,
            dismissButton = data.visuals.withDismissAction,
            onDismiss = onDismiss
        )
    }
}
