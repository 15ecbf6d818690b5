/*
 * A single immutable value for the debug screen; LogsComponent replaces it through copy, so every
 * field not named in an update keeps its value.
 */
package com.alletia.shared.feature.debug.domain.model

/**
 * What the debug screen shows: the loaded log lines (oldest first, at most the last
 * [MAX_LOG_LINES]), the log archives made so far, and the last share error.
 */
data class LogsUiState(
    val isLoading: Boolean = false,
    val logs: List<String> = emptyList(),
    val archives: List<String> = emptyList(),
    val shareError: String? = null,
) {
    companion object {
        const val MAX_LOG_LINES = 1000
    }
}
