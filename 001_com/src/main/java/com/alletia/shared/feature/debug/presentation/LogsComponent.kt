/*
 * Keeps the debug screen's state and runs timed debug logging. Log lines and archive paths are
 * read on the IO scope into uiState, with read failures turned into empty lists. Debug mode is
 * stored as an end time in the app database: switching it on writes that time and starts a timer,
 * switching it off removes it, and init restarts the timer from a stored value. When the timer
 * fires, finishDebug turns logging back off, archives the logs with the engine logs and raises
 * debugLoggingEnd.
 */
package com.alletia.shared.feature.debug.presentation

import com.alletia.shared.feature.debug.domain.model.LogsUiState
import com.alletia.shared.feature.debug.domain.model.debugTimeOptions
import com.alletia.vpn.core.database.AppDatabase
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The debug screen: the app's logs and archives, and debug logging, which is switched on for the
 * chosen time and then switches itself off, leaves an archive of the logs in [debugArchive] and
 * sets [debugLoggingEnd].
 *
 * The chosen time and the end of a running debug period are stored, so a period outlives a
 * restart and one that ran out meanwhile ends on the next start.
 */
class LogsComponent(
    private val logger: VpnLoggerRepository,
    private val database: AppDatabase,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    private val _uiState = MutableStateFlow(LogsUiState())
    val uiState: StateFlow<LogsUiState> = _uiState.asStateFlow()

    private val _debug = MutableStateFlow(false)
    val debug: StateFlow<Boolean> = _debug.asStateFlow()

    /**
     * Read once at construction; a missing or non-numeric value falls back to the second option,
     * 15 minutes.
     */
    private val _debugTime = MutableStateFlow(
        database.getSetting(KEY_DEBUG_TIME)?.toLongOrNull() ?: debugTimeOptions[1].durationMs
    )
    val debugTime: StateFlow<Long> = _debugTime.asStateFlow()

    private val _debugArchive = MutableStateFlow<String?>(null)
    val debugArchive: StateFlow<String?> = _debugArchive.asStateFlow()

    private val _debugLoggingEnd = MutableStateFlow(false)
    val debugLoggingEnd: StateFlow<Boolean> = _debugLoggingEnd.asStateFlow()

    private var debugTimerJob: Job? = null

    init {
        // Only an end time that parses as a number restarts the timer; without one, debug stays
        // off, as _debug starts false.
        database.getSetting(KEY_DEBUG_END_AT)?.toLongOrNull()?.let { endAt -> startDebugTimer(endAt) }
        loadLogs()
        loadArchives()
    }

    /** Switches debug logging on for [debugTime], or off at once when it is on. */
    @Synchronized
    fun toggleDebug() {
        if (_debug.value) {
            // This method holds the same lock as finishDebug's check, so a timer that fires now
            // sees debug off and returns without archiving.
            debugTimerJob?.cancel()
            debugTimerJob = null
            database.removeSetting(KEY_DEBUG_END_AT)
            logger.setDebugEnabled(false)
            _debug.value = false
        } else {
            // Example: a 15-minute setting at time T stores T + 900000 as the end.
            val endAt = System.currentTimeMillis() + _debugTime.value
            database.putSetting(KEY_DEBUG_END_AT, endAt.toString())
            // Clears the end flag and the previous archive, so the dialog and the share path
            // belong to the new period.
            _debugLoggingEnd.value = false
            _debugArchive.value = null
            startDebugTimer(endAt)
        }
    }

    fun dismissDebugDialog() {
        _debugLoggingEnd.value = false
    }

    fun setDebugTime(time: Long) {
        database.putSetting(KEY_DEBUG_TIME, time.toString())
        _debugTime.value = time
    }

    /**
     * isLoading is set at once on the caller's thread; readLogs clears it when the read finishes.
     */
    fun loadLogs() {
        _uiState.update { it.copy(isLoading = true) }
        scope.launch { readLogs() }
    }

    fun clearLogs() {
        _uiState.update { it.copy(isLoading = true) }
        scope.launch {
            runCatching { logger.clearLogs() }
            readLogs()
        }
    }

    /**
     * Zips the log files (with the engine logs when [isDebug]) and returns the archive's path,
     * which also becomes [debugArchive].
     */
    suspend fun createLogsArchiveForSharing(isDebug: Boolean): Result<String> = withContext(Dispatchers.IO) {
        // Runs on IO whatever the caller's dispatcher; a failure is returned in the Result and
        // leaves debugArchive and shareError unchanged.
        runCatching { logger.createArchive(includeEngineLogs = isDebug).absolutePath }
            .onSuccess { path ->
                _debugArchive.value = path
                _uiState.update { it.copy(shareError = null) }
                readArchives()
            }
    }

    fun loadArchives() {
        scope.launch { readArchives() }
    }

    fun setShareError(message: String) {
        _uiState.update { it.copy(shareError = message) }
    }

    private fun readLogs() {
        // takeLast keeps the newest lines; a read that throws shows an empty list instead of an
        // error.
        val lines = runCatching { logger.readLogs().takeLast(LogsUiState.MAX_LOG_LINES) }.getOrDefault(emptyList())
        _uiState.update { it.copy(isLoading = false, logs = lines) }
    }

    private fun readArchives() {
        val archives = runCatching { logger.archives().map { it.absolutePath } }.getOrDefault(emptyList())
        _uiState.update { it.copy(archives = archives) }
    }

    /** Turns debug logging on until [endAt] (epoch ms); a time already past ends it at once. */
    private fun startDebugTimer(endAt: Long) {
        logger.setDebugEnabled(true)
        _debug.value = true
        debugTimerJob = scope.launch {
            // Waits only the time left: an end 2000 ms away waits 2000 ms, and an end already past
            // is clamped to 0.
            delay((endAt - System.currentTimeMillis()).coerceAtLeast(0L))
            finishDebug()
        }
    }

    /** The debug time ran out: logging goes back to normal and the logs are archived. */
    private fun finishDebug() {
        // The state change runs under the lock and returns when debug is already off, so a toggle
        // and the timer never both end the same period; the archive is built outside the lock.
        synchronized(this) {
            if (!_debug.value) return
            debugTimerJob = null
            database.removeSetting(KEY_DEBUG_END_AT)
            logger.setDebugEnabled(false)
            _debug.value = false
        }
        // Always includes the engine logs; a failure shows as shareError instead of an archive
        // path.
        runCatching { logger.createArchive(includeEngineLogs = true).absolutePath }
            .onSuccess { path -> _debugArchive.value = path }
            .onFailure { setShareError(it.message ?: it.toString()) }
        readArchives()
        // Set last, so the end dialog finds the new archive path already in debugArchive.
        _debugLoggingEnd.value = true
    }

    private companion object {
        const val KEY_DEBUG_TIME = "debug.time_ms"
        const val KEY_DEBUG_END_AT = "debug.end_at"
    }
}
