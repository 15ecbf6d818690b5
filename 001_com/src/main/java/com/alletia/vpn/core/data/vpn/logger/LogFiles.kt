/*
 * Appends formatted entries to a size-rotated pair of log files, and reads, clears and zips them.
 * Every path is resolved from appDataDir() at call time. write, files, readLines, clear and
 * createArchive all lock this object, so rotation, reading and archiving never interleave with a
 * half-done append. Only two files exist at a time: a full app.log becomes app.1.log before the
 * next append.
 */
package com.alletia.vpn.core.data.vpn.logger

import com.alletia.shared.core.util.appDataDir
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The log files under `appDataDir()/logs`, shared by the engine's logger and the app's general
 * logger, so both write one ordered log. All writes are serialized on this object.
 *
 * The current file is `app.log`; past [MAX_LOG_BYTES] it becomes `app.1.log` (replacing the
 * previous one) and a new `app.log` starts.
 */
object LogFiles {
    /** Detailed logging: debug lines are written only while this is on. */
    @Volatile
    var debugEnabled: Boolean = false

    private val timeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
    /**
     * Goes down to milliseconds, so two archives made in the same second get different names.
     */
    private val archiveNameFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS")

    /** Read on every call, so a changed `app.data.dir` takes effect at once. */
    private fun dir(): File = File(appDataDir(), LOGS_DIR)

    private fun currentFile(): File = File(dir(), CURRENT_FILE)

    private fun previousFile(): File = File(dir(), PREVIOUS_FILE)

    private fun archivesDir(): File = File(dir(), ARCHIVES_DIR)

    /**
     * Appends one entry: `<time> <LEVEL> [<category>] <message>`, then each line of [details]
     * and of the [throwable]'s stack trace, indented.
     */
    fun write(level: String, category: String, message: String, details: String?, throwable: Throwable?) {
        // The entry is formatted before taking the lock, so only the file work is serialized.
        val text = buildString {
            append(LocalDateTime.now().format(timeFormat))
            // Padding to five aligns the shorter levels with ERROR, as in 'INFO  [' against 'ERROR
            // ['.
            append(' ').append(level.padEnd(5))
            append(" [").append(category).append("] ")
            append(message).append('\n')
            details?.takeIf { it.isNotEmpty() }?.lineSequence()?.forEach { append(INDENT).append(it).append('\n') }
            // trimEnd drops the trace's final newline, which would otherwise add an empty indented
            // line.
            throwable?.stackTraceToString()?.trimEnd()?.lineSequence()?.forEach { append(INDENT).append(it).append('\n') }
        }
        synchronized(this) {
            // Write failures are swallowed and the entry is lost, so logging never throws into the
            // caller.
            runCatching {
                val file = currentFile()
                file.parentFile?.mkdirs()
                // Checked before the append, so a file can exceed the limit by one entry. At
                // 5,242,880 bytes the file is kept; at 5,242,881 the next write rotates it.
                if (file.length() > MAX_LOG_BYTES) {
                    val previous = previousFile()
                    // renameTo may not replace an existing file, so the old app.1.log is deleted
                    // first.
                    previous.delete()
                    file.renameTo(previous)
                }
                FileOutputStream(file, true).use { it.write(text.toByteArray(Charsets.UTF_8)) }
            }
        }
    }

    /** Oldest first. */
    fun files(): List<File> = synchronized(this) {
        listOf(previousFile(), currentFile()).filter { it.isFile }
    }

    fun readLines(): List<String> = synchronized(this) {
        // The lock is re-entrant, so calling files() here is fine. A file that cannot be read adds
        // no lines instead of failing the whole read.
        files().flatMap { file -> runCatching { file.readLines(Charsets.UTF_8) }.getOrDefault(emptyList()) }
    }

    fun clear() {
        synchronized(this) {
            previousFile().delete()
            // The current file is emptied rather than deleted; a missing one stays missing.
            currentFile().takeIf { it.exists() }?.writeText("")
        }
    }

    /**
     * Zips the log files (and with [includeEngineLogs] the engine's own logs that exist) into
     * `logs/archives/logs-<time>.zip`.
     */
    fun createArchive(includeEngineLogs: Boolean): File = synchronized(this) {
        val archive = File(archivesDir(), "logs-${LocalDateTime.now().format(archiveNameFormat)}.zip")
        archive.parentFile?.mkdirs()
        val entries = buildList {
            files().forEach { add("$LOGS_DIR/${it.name}" to it) }
            if (includeEngineLogs) {
                // Engine logs are resolved against the app data dir, not the logs dir, and stored
                // under names such as 'engine/xray/xray.log'.
                ENGINE_LOGS.map { File(appDataDir(), it) }.filter { it.isFile }
                    .forEach { add("engine/${it.relativeTo(appDataDir()).invariantSeparatorsPath}" to it) }
            }
        }
        // Fails before the zip is opened, so no empty archive is left behind, though the archives
        // folder may already exist by then.
        check(entries.isNotEmpty()) { "No log files to archive" }
        ZipOutputStream(FileOutputStream(archive)).use { zip ->
            entries.forEach { (name, file) ->
                zip.putNextEntry(ZipEntry(name))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        archive
    }

    /** Newest first. */
    fun archives(): List<File> =
        archivesDir().listFiles { file -> file.isFile && file.name.endsWith(".zip") }
            ?.sortedByDescending { it.lastModified() }
            ?: emptyList()

    private const val LOGS_DIR = "logs"
    private const val CURRENT_FILE = "app.log"
    private const val PREVIOUS_FILE = "app.1.log"
    private const val ARCHIVES_DIR = "archives"
    private const val INDENT = "    "
    private const val MAX_LOG_BYTES = 5L * 1024 * 1024

    /** Logs the engine's processes write under the app data dir. */
    private val ENGINE_LOGS = listOf(
        "xray/xray.log",
        "singbox.log",
        "singbox-stdout.log",
        "bootstrap/proxy.log",
        "nodesPinger/ping_xray.log",
        "regionPinger/region_ping_xray.log",
    )
}
