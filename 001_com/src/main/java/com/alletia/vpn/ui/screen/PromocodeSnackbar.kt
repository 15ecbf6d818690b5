package com.alletia.vpn.ui.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.ui.component.Snackbars.CustomSnackbar

/**
 * Snackbar для секции `promocode`: на всю ширину, внешний паддинг
 * снизу 12dp, без фиксированной высоты.
 */
val promocodeSnackbar: @Composable (SnackbarData) -> Unit = { data ->
    CustomSnackbar(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp),
        message = data.visuals.message,
        withDismissAction = data.visuals.withDismissAction,
        backgroundColor = MaterialTheme.colorScheme.primary,
        textColor = MaterialTheme.colorScheme.onPrimary,
        borderStroke = BorderStroke(1.dp, Color.Transparent),
        onDismiss = remember(data) { { data.dismiss() } }
    )
}
