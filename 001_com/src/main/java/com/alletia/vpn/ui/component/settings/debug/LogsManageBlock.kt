package com.alletia.vpn.ui.component.settings.debug

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.shared.feature.debug.domain.model.LogsUiState
import com.alletia.vpn.ui.util.shareArchiveFile
import com.alletia.vpn.ui.viewModel.LogsViewModel

import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.debug_share_logs
import alnelix.composeapp.generated.resources.debug_share_logs_subject
import alnelix.composeapp.generated.resources.debug_toast_archive_not_found
import alnelix.composeapp.generated.resources.debug_toast_unknown_error

/** Debug logging controls plus a button that shares the logs archive. */
@Composable
fun LogsManageBlock(
    modifier: Modifier = Modifier,
    debug: Boolean,
    debugTimeMs: Long,
    uiState: LogsUiState,
    viewModel: LogsViewModel,
) {
    // The scope is tied to this composition, so an archive job that is still running is cancelled
    // when the block leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // These strings are resolved here because the share lambda runs from a click inside a
    // coroutine, outside composition, where the composable stringResource cannot be called.
    val shareSubject = stringResource(Res.string.debug_share_logs_subject)
    val toastArchiveNotFound = stringResource(Res.string.debug_toast_archive_not_found)
    val unknownErrorLabel = stringResource(Res.string.debug_toast_unknown_error)
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Each lambda is remembered per view model, so DebugLogsBlock gets the same instance
        // across recompositions. The toggle ignores its Boolean argument and always calls
        // toggleDebug.
        val onDebugToggle = remember(viewModel) { { _: Boolean -> viewModel.toggleDebug() } }
        val onDebugTimeSelected = remember(viewModel) { { timeMs: Long -> viewModel.setDebugTime(timeMs) } }
        DebugLogsBlock(
            debug = debug,
            debugTimeMs = debugTimeMs,
            onDebugChange = onDebugToggle,
            onDebugTimeChange = onDebugTimeSelected,
        )
        // The keys include debug and the three strings, so the lambda is rebuilt when either
        // changes. Without them, it would keep sharing with a stale debug flag or old labels.
        val onShare: () -> Unit =
            remember(coroutineScope, viewModel, debug, shareSubject, toastArchiveNotFound, unknownErrorLabel) {
                {
                    coroutineScope.launch {
                        // On success, the archive path goes to shareArchiveFile. Its first
                        // callback reports the not-found label, and its second forwards its
                        // message as the share error. On failure, the exception message is used,
                        // or the generic label if that message is null.
                        viewModel.createLogsArchiveForSharing(debug)
                            .onSuccess { archiveFilePath ->
                                shareArchiveFile(
                                    archiveFilePath,
                                    shareSubject,
                                    { viewModel.setShareError(toastArchiveNotFound) },
                                    { message -> viewModel.setShareError(message) },
                                )
                            }
                            .onFailure { viewModel.setShareError(it.message ?: unknownErrorLabel) }
                    }
                }
            }
        // The button is enabled only when the state is not loading, logs is non-empty and debug is
        // off. For example, with debug on it stays disabled even while logs are present.
        Button(
            onClick = onShare,
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = !uiState.isLoading && uiState.logs.isNotEmpty() && !debug,
            shape = RoundedCornerShape(15.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        ) { Text(text = stringResource(Res.string.debug_share_logs)) }
    }
}
