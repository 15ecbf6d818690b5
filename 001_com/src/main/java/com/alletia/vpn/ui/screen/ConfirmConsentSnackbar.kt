package com.alletia.vpn.ui.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.SnackbarData
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.ui.component.Snackbars.CustomSnackbar

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.rounded_error_24

/**
 * Snackbar для `ConfirmConsent`: базовый `CustomSnackbar` на всю ширину
 * с внешним паддингом 16dp по горизонтали и иконкой ошибки.
 */
val confirmConsentSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    CustomSnackbar(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        message = data.visuals.message,
        icon = Res.drawable.rounded_error_24,
        withDismissAction = data.visuals.withDismissAction,
        onDismiss = remember(data) { { data.dismiss() } }
    )
}
