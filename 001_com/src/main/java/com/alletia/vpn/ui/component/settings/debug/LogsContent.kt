/*
 * Renders the debug logs page from a LogsUiState supplied by the caller, with LogsViewModel
 * receiving every action. Data flows one way: the view model loads logs and publishes state, and
 * this composable reads shareError, isLoading and logs to choose between an error line, a spinner
 * and the line list. debugTime is not used here beyond being passed on to LogsManageBlock.
 */
package com.alletia.vpn.ui.component.settings.debug

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import com.alletia.shared.feature.debug.domain.model.LogsUiState
import com.alletia.vpn.ui.designSystem.typography.AppTheme
import com.alletia.vpn.ui.viewModel.LogsViewModel

/**
 * Debug page body: the logging controls and share button (LogsManageBlock), the last share error,
 * and the loaded log lines, scrolled to the newest. Logs are loaded on entry and again whenever
 * debug logging is switched, so the lines written meanwhile show up.
 */
@Composable
fun LogsContent(
    modifier: Modifier = Modifier,
    isDebug: Boolean,
    debugTime: Long,
    uiState: LogsUiState,
    logsViewModel: LogsViewModel,
) {
    // The effect restarts only when isDebug changes value. A recomposition with the same value, or
    // with a new debugTime, does not reload the logs.
    LaunchedEffect(isDebug) { logsViewModel.loadLogs() }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp),
    ) {
        // The controls block gets the same view model instance, so its actions and the reload
        // above go to one place.
        LogsManageBlock(
            debug = isDebug,
            debugTimeMs = debugTime,
            uiState = uiState,
            viewModel = logsViewModel,
        )

        // A null shareError renders nothing. Any non-null message takes its own line, above the
        // logs and below the controls.
        uiState.shareError?.let { error ->
            Text(
                modifier = Modifier.padding(bottom = 12.dp),
                text = error,
                color = MaterialTheme.colorScheme.error,
                style = AppTheme.typography.body,
            )
        }

        // While loading, the list branch leaves composition entirely, so its remembered scroll
        // state is dropped and created again when loading ends.
        if (uiState.isLoading) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 4.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    strokeCap = StrokeCap.Round,
                )
            }
        } else {
            val listState = rememberLazyListState()
            // The newest line is last, so the list jumps to the end whenever lines are added.
            LaunchedEffect(uiState.logs.size) {
                // The effect is keyed on the count, not on the list, so swapping lines for the
                // same number of different ones does not scroll. With 250 lines, lastIndex is 249,
                // and the list jumps to that item.
                if (uiState.logs.isNotEmpty()) listState.scrollToItem(uiState.logs.lastIndex)
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
            ) {
                // No key is given, so items are identified by their position. Each line is a
                // single monospace caption Text.
                items(uiState.logs) { line ->
                    Text(
                        text = line,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = AppTheme.typography.caption.copy(fontFamily = FontFamily.Monospace),
                    )
                }
            }
        }
    }
}
