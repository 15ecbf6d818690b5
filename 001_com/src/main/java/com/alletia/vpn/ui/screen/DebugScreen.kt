/*
 * Shows the debug logs screen and, after a debug logging session ends, offers a dialog to share
 * its log archive. Flows from the LogsViewModel are collected into Compose state. Either dialog
 * button dismisses the dialog through the view model. Sharing runs in a coroutine tied to this
 * composition, and a missing archive or a failure is passed back to the view model as a share
 * error.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.alletia.vpn.ui.component.settings.debug.DebugLoggingReadyDialog
import com.alletia.vpn.ui.component.settings.debug.LogsContent
import com.alletia.vpn.ui.util.shareArchiveFile
import com.alletia.vpn.ui.viewModel.LogsViewModel
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.debug_share_logs_subject
import alnelix.composeapp.generated.resources.debug_toast_archive_not_found

@Composable
fun DebugScreen(
    modifier: Modifier = Modifier,
    logsViewModel: LogsViewModel,
) {
    val scope = rememberCoroutineScope()
    // Both strings are resolved here because stringResource is composable and cannot be called
    // inside the coroutine or callbacks below.
    val shareLogsSubject     = stringResource(Res.string.debug_share_logs_subject)
    val toastArchiveNotFound = stringResource(Res.string.debug_toast_archive_not_found)

    val uiState         by logsViewModel.uiState.collectAsState()
    val isDebug         by logsViewModel.debug.collectAsState()
    val debugTime       by logsViewModel.debugTime.collectAsState()
    val debugLoggingEnd by logsViewModel.debugLoggingEnd.collectAsState()
    val debugArchive    by logsViewModel.debugArchive.collectAsState()

    // The dialog shows only when debug mode is off and the end flag is set; for example, false and
    // true shows it, while true and true hides it.
    if (!isDebug && debugLoggingEnd) {
        // onShare launches the share and then dismisses at once, so the dialog closes without
        // waiting for sharing to finish.
        DebugLoggingReadyDialog(
            onShare = {
                scope.launch {
                    // The collected path is copied to a local so the null check can smart-cast it
                    // to non-null.
                    val path = debugArchive
                    if (path != null) {
                        shareArchiveFile(
                            filePath = path,
                            subject = shareLogsSubject,
                            onNotFound = {
                                logsViewModel.setShareError(toastArchiveNotFound)
                            },
                            onError = { e -> logsViewModel.setShareError(e) },
                        )
                    } else {
                        logsViewModel.setShareError(toastArchiveNotFound)
                    }
                }
                logsViewModel.dismissDebugDialog()
            },
            onDismiss = { logsViewModel.dismissDebugDialog() },
        )
    }

    // Only the scaffold's top inset is applied.
    Scaffold { scaffoldPadding ->
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .padding(top = scaffoldPadding.calculateTopPadding())
        ) {
            LogsContent(
                isDebug       = isDebug,
                debugTime     = debugTime,
                uiState       = uiState,
                logsViewModel = logsViewModel,
            )
        }
    }
}
