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
 * Singleton holder for CodeScreen composables in JVM/Desktop target.
 */
internal object ComposableSingletons_CodeScreen_jvmKt {

    /**
     * Singleton lambda rendering a CustomSnackbar for CodeScreen snackbars.
     */
    internal val lambda_443379438: @Composable (SnackbarData) -> Unit = { data ->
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
