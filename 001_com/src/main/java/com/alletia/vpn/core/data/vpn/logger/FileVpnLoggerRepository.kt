/*
 * Adapts the engine's logger interface to the shared LogFiles object. Each level call becomes one
 * LogFiles.write with a level tag, and reading, clearing and archiving pass straight through. The
 * debug switch lives in LogFiles, so it is shared with everything else that writes there.
 */
package com.alletia.vpn.core.data.vpn.logger

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import java.io.File

/**
 * Writes the engine's log lines to the files of [LogFiles].
 */
class FileVpnLoggerRepository : VpnLoggerRepository {

    override fun info(category: LogCategory, message: String) {
        LogFiles.write(INFO, category.name, message, null, null)
    }

    override fun warn(category: LogCategory, message: String, details: String?) {
        LogFiles.write(WARN, category.name, message, details, null)
    }

    override fun error(category: LogCategory, message: String, details: String?, throwable: Throwable?) {
        LogFiles.write(ERROR, category.name, message, details, throwable)
    }

    override val isDebugEnabled: Boolean
        get() = LogFiles.debugEnabled

    /**
     * Writes an INFO line recording the change after switching, so the log shows where detailed
     * logging starts or stops.
     */
    override fun setDebugEnabled(enabled: Boolean) {
        LogFiles.debugEnabled = enabled
        // The general logger follows the same switch.
        Logger.setMinSeverity(if (enabled) Severity.Debug else Severity.Info)
        LogFiles.write(INFO, LogCategory.SERVICE.name, "debug logging ${if (enabled) "on" else "off"}", null, null)
    }

    override fun readLogs(): List<String> = LogFiles.readLines()

    override fun clearLogs() = LogFiles.clear()

    /**
     * Throws when no log files exist, because LogFiles.createArchive checks for that.
     */
    override fun createArchive(includeEngineLogs: Boolean): File = LogFiles.createArchive(includeEngineLogs)

    override fun archives(): List<File> = LogFiles.archives()

    private companion object {
        const val INFO = "INFO"
        const val WARN = "WARN"
        const val ERROR = "ERROR"
    }
}
