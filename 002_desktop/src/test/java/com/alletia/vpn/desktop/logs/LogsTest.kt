/*
 * Checks the app log file's line format, the timed debug mode with its archives, and the share
 * error shown when an archive has gone. Tests write through VpnLoggerRepository and Kermit's
 * Logger, then read logs/app.log or the zip entries under appDataDir. The last test drives
 * DebugScreen through the compose rule.
 */
package com.alletia.vpn.desktop.logs

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import co.touchlab.kermit.Logger
import com.alletia.shared.core.common.logger.configureLogger
import com.alletia.shared.core.util.appDataDir
import com.alletia.shared.feature.debug.presentation.LogsComponent
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.desktop.startProgramKoin
import com.alletia.vpn.ui.screen.DebugScreen
import com.alletia.vpn.ui.viewModel.LogsViewModel
import java.io.File
import java.util.zip.ZipFile
import kotlin.concurrent.thread
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import org.junit.*
import org.junit.Assert.*
import org.koin.core.context.stopKoin

class LogsTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() = stopKoin()

    /**
     * Matches the timestamp prefix of every line, down to milliseconds.
     */
    private val time = """\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{3}"""

    @Test
    fun linesCarryTimeCategoryDetailsAndThrowableFromAnyThread() {
        val logger = startProgramKoin().get<VpnLoggerRepository>()
        // Kermit's Logger, used at the end of this test, lands in the same file, as the APP line
        // shows. The four threads of 25 lines that follow give 100 lines, and all of them are
        // joined before the file is read.
        configureLogger()
        (1..4).map { n -> thread { repeat(25) { logger.info(LogCategory.XRAY, "line $n.$it") } } }.forEach { it.join() }
        logger.warn(LogCategory.CONFIG, "odd config", "first\nsecond")
        logger.error(LogCategory.CONNECTION, "connect failed", "node 10509", IllegalStateException("boom"))
        Logger.d { "hidden" }
        Logger.withTag("Home").i("shown")

        val lines = File(appDataDir(), "logs/app.log").readLines()
        // Level names are padded to five characters, hence the two spaces after INFO.
        assertEquals(100, lines.count { Regex("""$time INFO  \[XRAY] line \d\.\d+""").matches(it) })
        val warn = lines.indexOfFirst { Regex("""$time WARN  \[CONFIG] odd config""").matches(it) }
        // Detail text is split per line, and each line is indented four spaces under its header.
        assertEquals(listOf("    first", "    second"), lines.subList(warn + 1, warn + 3))
        val error = lines.indexOfFirst { Regex("""$time ERROR \[CONNECTION] connect failed""").matches(it) }
        // The throwable follows the details as its own indented line.
        assertEquals(listOf("    node 10509", "    java.lang.IllegalStateException: boom"), lines.subList(error + 1, error + 3))
        assertTrue(lines.any { Regex("""$time INFO  \[APP] Home: shown""").matches(it) })
        // Debug lines are dropped while debug logging is off.
        assertFalse(lines.any { "hidden" in it })
    }

    @Test
    fun debugLoggingEndsByItselfAndItsArchiveHoldsTheLogs() {
        val koin = startProgramKoin()
        configureLogger()
        val logger = koin.get<VpnLoggerRepository>()
        val logs = koin.get<LogsComponent>()
        // Seeds an engine log so that the debug archive can be checked for it.
        File(appDataDir(), "xray/xray.log").apply { parentFile.mkdirs() }.writeText("engine line\n")
        // A short debug time lets debug logging end by itself within the 10 s wait.
        logs.setDebugTime(500)
        logs.toggleDebug()
        assertTrue(logs.debug.value && logger.isDebugEnabled)
        Logger.d { "detail" }
        runBlocking { withTimeout(10_000) { logs.debugLoggingEnd.first { it } } }
        assertFalse(logs.debug.value || logger.isDebugEnabled)
        val archive = File(logs.debugArchive.value!!)
        val entries = ZipFile(archive).use { z -> z.entries().toList().associate { it.name to z.getInputStream(it).reader().readText() } }
        assertTrue(Regex("""$time DEBUG \[APP] detail""").containsMatchIn(entries.getValue("logs/app.log")))
        assertEquals("engine line\n", entries["engine/xray/xray.log"])

        // Shared with debug logging off, the archive holds the app's log files without the engine's.
        val shared = runBlocking { logs.createLogsArchiveForSharing(isDebug = false) }.getOrThrow()
        // Without debug, the engine's log is left out and only logs/app.log remains.
        assertEquals(listOf("logs/app.log"), ZipFile(shared).use { z -> z.entries().toList().map { it.name } })
        // Both archives are listed in the screen state.
        assertEquals(setOf(archive.path, shared), logs.uiState.value.archives.toSet())
    }

    @Test
    fun sharingAMissingArchiveShowsTheMessage() {
        val logs = startProgramKoin().get<LogsComponent>()
        logs.setDebugTime(300)
        logs.toggleDebug()
        compose.setContent { DebugScreen(logsViewModel = LogsViewModel(logs)) }
        compose.waitUntil(10_000) { logs.debugLoggingEnd.value }
        // The archive is removed after debug ends and before Share is clicked.
        File(logs.debugArchive.value!!).delete()

        // The button is matched only inside a dialog.
        compose.onNode(hasText("Share logs") and hasAnyAncestor(isDialog())).performClick()
        compose.waitUntil(10_000) { logs.uiState.value.shareError == "Log archive not found" }
        compose.onNodeWithText("Log archive not found").assertExists()
        // The error replaces the ready message.
        compose.onNodeWithText("Debug logs are ready").assertDoesNotExist()
    }
}
