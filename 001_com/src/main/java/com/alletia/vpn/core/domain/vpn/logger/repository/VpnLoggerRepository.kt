/*
 * Contract for the app's levelled, categorised log and its upkeep. It has one write method per
 * level, a debug switch, calls to read and clear the files, and zipping of the files into
 * archives.
 */
package com.alletia.vpn.core.domain.vpn.logger.repository

import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import java.io.File

/**
 * The app's log: lines with time, level and category, written to the log files under
 * `appDataDir()/logs`. Every method is a plain call, safe from any thread.
 */
interface VpnLoggerRepository {
    fun info(category: LogCategory, message: String)

    /**
     * details is optional extra text beside the one-line message.
     */
    fun warn(category: LogCategory, message: String, details: String? = null)

    /**
     * Like warn, with an optional throwable for the failure behind the line.
     */
    fun error(
        category: LogCategory,
        message: String,
        details: String? = null,
        throwable: Throwable? = null,
    )

    /** True while detailed (debug) logging is on. */
    val isDebugEnabled: Boolean

    /** Turns detailed logging on or off, for these lines and the app's general logger alike. */
    fun setDebugEnabled(enabled: Boolean)

    /** The lines of all log files, oldest first. */
    fun readLogs(): List<String>

    /** Deletes the log files' content. */
    fun clearLogs()

    /**
     * Zips the log files into a new archive under `logs/archives` and returns it. With
     * [includeEngineLogs] the archive also holds the xray and sing-box logs of the data dir.
     */
    fun createArchive(includeEngineLogs: Boolean): File

    /** The archives made so far, newest first. */
    fun archives(): List<File>
}
