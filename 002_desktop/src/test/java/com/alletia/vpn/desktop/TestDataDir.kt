package com.alletia.vpn.desktop

import com.alletia.vpn.desktop.di.desktopModules
import com.alletia.vpn.di.initKoin
import java.io.File
import java.net.Socket
import java.nio.file.Files
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.module.Module

/** Points appDataDir() at a fresh temporary folder for the test that calls it. */
fun useTempDataDir(): File =
    Files.createTempDirectory("vpn-test").toFile().also { System.setProperty("app.data.dir", it.absolutePath) }

/**
 * Starts Koin as Main.kt does (a fresh data dir, the program's own modules), with [overrides] last
 * so a test can hand its own granted permission controller. Call [stopKoin] when done.
 */
fun startProgramKoin(vararg overrides: Module): Koin {
    stopKoin()
    useTempDataDir()
    initKoin { modules(desktopModules) }
    return GlobalContext.get().apply { loadModules(overrides.toList(), allowOverride = true) }
}

/** Starts `stubs/server/server.py` once per test JVM, unless a server already answers on 443. */
object StubServer {
    private var process: Process? = null

    @Synchronized
    fun ensureRunning() {
        if (process?.isAlive == true || answers()) return
        val state = Files.createTempFile("stub-state", ".json").toFile().apply { delete() }
        val started = ProcessBuilder("python3", "-u", "stubs/server/server.py")
            .apply { environment()["STUBS_STATE_FILE"] = state.absolutePath }
            .redirectErrorStream(true)
            .start()
        process = started
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val out = started.inputStream.bufferedReader()
        while (true) {
            val line = out.readLine() ?: error("stub server exited")
            println("[stub] $line")
            if (line.startsWith("READY")) break
        }
        Thread {
            out.forEachLine { line ->
                println("[stub] $line")
                CODE.find(line)?.let { codes[it.groupValues[1]] = it.groupValues[2] }
            }
        }.apply { isDaemon = true }.start()
    }

    /** The sign-in code the server printed for [email] (only for a server this JVM started). */
    fun codeFor(email: String): String? = codes[email]

    private val codes = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val CODE = Regex("""CODE for (\S+): (\d+)""")

    private fun answers(): Boolean = runCatching { Socket("127.0.0.1", 443).close() }.isSuccess
}
