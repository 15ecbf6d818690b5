/*
 * Shared helpers for desktop integration tests. They start, restart and stop the program's Koin
 * graph on temporary data dirs, wait for state flows to settle, and drive sign-in against a local
 * Python stub server whose printed codes they capture. The usual order is
 * StubServer.ensureRunning, startProgramKoin, then sendCode or signIn, with stopProgram in
 * teardown. restartProgramKoin keeps the data dir, so stored state carries over.
 */
package com.alletia.vpn.desktop

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.common.model.HandlePresentationState.*
import com.alletia.shared.core.permissions.api.PermissionController
import com.alletia.shared.core.permissions.api.model.PermissionResult
import com.alletia.shared.core.permissions.di.qualifiers.PermissionQualifiers
import com.alletia.shared.feature.auth.presentation.CodeComponent
import com.alletia.shared.feature.auth.presentation.LoginComponent
import com.alletia.vpn.core.domain.vpn.availability.repository.VpnAvailabilityController
import com.alletia.vpn.desktop.di.desktopModules
import com.alletia.vpn.di.initKoin
import java.io.File
import java.net.Socket
import java.nio.file.Files
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/** Points appDataDir() at a fresh temporary folder for the test that calls it. */
fun useTempDataDir(): File =
    Files.createTempDirectory("vpn-test").toFile().also { System.setProperty("app.data.dir", it.absolutePath) }

/**
 * Starts Koin as Main.kt does (a fresh data dir, the program's own modules), with [overrides] last
 * so a test can hand its own granted permission controller. Call [stopKoin] when done.
 */
fun startProgramKoin(vararg overrides: Module): Koin {
    // Stopping first removes any graph left by an earlier test, so initKoin can start a new one.
    stopKoin()
    useTempDataDir()
    initKoin { modules(desktopModules) }
    // Overrides load after the graph exists, with overriding allowed, so they replace the
    // program's bindings of the same type and qualifier.
    return GlobalContext.get().apply { loadModules(overrides.toList(), allowOverride = true) }
}

/** Stops the bootstrap proxy the start may have run, then Koin. */
fun stopProgram() {
    // Does nothing when Koin was never started or the controller cannot be found.
    runBlocking { GlobalContext.getOrNull()?.get<VpnAvailabilityController>()?.stopHttpProxy() }
    stopKoin()
}

/** The next launch, on the same data dir. */
fun restartProgramKoin(vararg overrides: Module): Koin {
    stopProgram()
    // The data dir property is not reset here, so the new graph reads what the previous one
    // stored.
    initKoin { modules(desktopModules + overrides) }
    return GlobalContext.get()
}

/** A permission controller that grants at once, bound as the program binds its own. */
val grantedPermissionModule = module {
    // Bound under the VPN qualifier and also as the unqualified PermissionController type.
    single<PermissionController>(PermissionQualifiers.VPN_CONTROLLER_QUALIFIER) {
        object : PermissionController {
            override suspend fun requestPermission() = PermissionResult.Granted
            override fun isGranted() = true
        }
    } bind PermissionController::class
}

/** Waits until [value] gives a non-null result, at most [ms]. */
fun <T> await(ms: Long = 30_000, value: suspend () -> T?): T = runBlocking {
    withTimeout(ms) {
        var v = value()
        // Polls every 100 ms. withTimeout throws once ms has passed without a non-null value.
        while (v == null) { delay(100); v = value() }
        v
    }
}

/** The first Success or Error. */
fun <T> StateFlow<HandlePresentationState<T>>.settled() =
    runBlocking { withTimeout(60_000) { first { it is Success || it is Error } } }

/** Sends [email] through the sign-in screen: the session and the code the server printed. */
fun sendCode(koin: Koin, email: String): Pair<String, String> {
    StubServer.ensureRunning()
    // The previous code is remembered so that a resend waits for a new code, not the one already
    // printed.
    val old = StubServer.codeFor(email)
    val login = koin.get<LoginComponent>()
    login.sendEmail(email, null)
    // The cast throws if sending ended in Error.
    val session = (login.sendEmailResult.settled() as Success).data
    // Resetting keeps this result from being read as the outcome of a later send.
    login.resetSendEmailResult()
    return session to await { StubServer.codeFor(email)?.takeIf { it != old } }
}

/** Signs [koin]'s program in as [email] through the sign-in and code screens. */
fun signIn(koin: Koin, email: String): Koin {
    val (session, code) = sendCode(koin, email)
    koin.get<CodeComponent>().run {
        validateCode(session, code)
        assertEquals(Success(true), validateResult.settled())
    }
    return koin
}

/** Starts `stubs/server/server.py` once per test JVM, unless a server already answers on 443. */
object StubServer {
    private var process: Process? = null

    @Synchronized
    fun ensureRunning() {
        // Reuses the process this JVM started, or any server already accepting on port 443.
        if (process?.isAlive == true || answers()) return
        // The temp file is deleted at once, so only an unused path is handed to the server.
        val state = Files.createTempFile("stub-state", ".json").toFile().apply { delete() }
        val started = ProcessBuilder("python3", "-u", "stubs/server/server.py")
            .apply { environment()["STUBS_STATE_FILE"] = state.absolutePath }
            .redirectErrorStream(true)
            .start()
        process = started
        // The shutdown hook ends the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        val out = started.inputStream.bufferedReader()
        // Blocks until the server prints READY, and fails if its output ends first.
        while (true) {
            val line = out.readLine() ?: error("stub server exited")
            println("[stub] $line")
            if (line.startsWith("READY")) break
        }
        Thread {
            out.forEachLine { line ->
                println("[stub] $line")
                // Group 1 is the email and group 2 the digits. A later code for the same email
                // overwrites the earlier one.
                CODE.find(line)?.let { codes[it.groupValues[1]] = it.groupValues[2] }
            }
        }.apply { isDaemon = true }.start()
    }

    /** The sign-in code the server printed for [email] (only for a server this JVM started). */
    fun codeFor(email: String): String? = codes[email]

    private val codes = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val CODE = Regex("""CODE for (\S+): (\d+)""")

    /**
     * A successful TCP connect to port 443 counts as a server answering.
     */
    private fun answers(): Boolean = runCatching { Socket("127.0.0.1", 443).close() }.isSuccess
}
