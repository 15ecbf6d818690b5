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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.alletia.shared.feature.startApp.domain.model.AppUpdateStatus
import com.alletia.vpn.core.ui.component.button.PrimaryButton

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.dialog_ok
import alnelix.composeapp.generated.resources.update_available_message
import alnelix.composeapp.generated.resources.update_available_title

/**
 * Tells the user that [AppUpdateStatus.latestVersion] is out. The app stays usable, so the button,
 * a tap outside and Escape all just call onDismiss; the caller records the prompt as shown there.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecommendedAppUpdateDialog(
    status: AppUpdateStatus,
    onDismiss: () -> Unit,
) {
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
                Text(
                    text = stringResource(Res.string.update_available_title),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    text = stringResource(Res.string.update_available_message, status.latestVersion),
                    color = MaterialTheme.colorScheme.onSurface.copy(.7f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleSmall,
                )
                PrimaryButton(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth(),
                    text = stringResource(Res.string.dialog_ok),
                    textStyle = MaterialTheme.typography.bodyMedium,
                    onClick = onDismiss,
                )
            }
        }
    }
}
