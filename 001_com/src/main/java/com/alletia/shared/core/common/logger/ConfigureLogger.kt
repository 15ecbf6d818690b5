/*
 * Routes Kermit's global logger to the console and to the shared log files. configureLogger must
 * run before lines are logged. The severity floor is read only once, so a later change to
 * LogFiles.debugEnabled takes effect only on another call.
 */
package com.alletia.shared.core.common.logger

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.platformLogWriter
import com.alletia.vpn.core.data.vpn.logger.LogFiles
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory

/**
 * Sets up the app's general logger (Kermit): lines go to the console and to the same log files
 * as the engine's log. Debug lines pass only while detailed logging is on.
 */
fun configureLogger() {
    Logger.setLogWriters(platformLogWriter(), LogFilesWriter)
    Logger.setMinSeverity(if (LogFiles.debugEnabled) Severity.Debug else Severity.Info)
}

/** Writes Kermit lines under the [LogCategory.APP] category, with the Kermit tag in front. */
private object LogFilesWriter : LogWriter() {
    override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
        // An empty tag adds no prefix, so a line never starts with a bare colon.
        val text = if (tag.isNotEmpty()) "$tag: $message" else message
        LogFiles.write(severity.name.uppercase(), LogCategory.APP.name, text, null, throwable)
    }
}
