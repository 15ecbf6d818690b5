package com.alletia.vpn.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.ui.component.Snackbars.CustomSnackbar

/**
 * Snackbar для секции `links`: фиксированная высота 54dp, без внешнего
 * паддинга.
 *
 * Цвет фона и цвет текста берутся из MaterialTheme, рамка прозрачная
 * шириной 1dp.
 */
val linksRoutingSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    CustomSnackbar(
        modifier = Modifier.height(54.dp),
        message = data.visuals.message,
        withDismissAction = data.visuals.withDismissAction,
        backgroundColor = MaterialTheme.colorScheme.primary,
        textColor = MaterialTheme.colorScheme.onPrimary,
        borderStroke = BorderStroke(1.dp, Color.Transparent),
        onDismiss = remember(data) { { data.dismiss() } }
    )
}
