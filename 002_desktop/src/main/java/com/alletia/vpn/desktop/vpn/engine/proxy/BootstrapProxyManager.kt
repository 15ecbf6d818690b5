/*
 * Runs the bootstrap proxy as an external xray process and publishes its lifecycle through status.
 * start() picks a free port, writes the built config into the "bootstrap" folder under the app
 * data directory, and launches the executable with that folder as its config directory. It reports
 * Connected and returns the port if the process is still alive after half a second. stop() kills
 * the process and sets status back to Disconnected, and a JVM shutdown hook also kills it when the
 * app exits.
 */
package com.alletia.vpn.desktop.vpn.engine.proxy

import com.alletia.shared.core.util.appDataDir
import com.alletia.vpn.core.domain.vpn.availability.model.XrayHttpProxyStatus
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.desktop.vpn.system.xray.FreePortsAllocator
import com.alletia.vpn.desktop.vpn.system.xray.XrayBinaries
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BootstrapProxyManager(
    private val logger: VpnLoggerRepository,
    private val binaries: XrayBinaries,
    private val freePortsAllocator: FreePortsAllocator
) {
    private val configBuilder = BootstrapProxyConfigBuilder()

    private var process: Process? = null

    private val _status = MutableStateFlow(XrayHttpProxyStatus.Disconnected)
    val status: StateFlow<XrayHttpProxyStatus> = _status.asStateFlow()

    init {
        // The hook reads process at JVM exit, so a proxy that is still running is killed along
        // with the app.
        Runtime.getRuntime().addShutdownHook(Thread {
            runCatching { process?.destroyForcibly() }
        })
    }

    fun start(bootstrapOutboundsJson: String, dns: String, dohUrl: String): Result<Int> = runCatching {
        _status.value = XrayHttpProxyStatus.Connecting

        val port = freePortsAllocator.allocateOne()
            ?: error("No free port for bootstrap proxy")
        val workDir = appDataDir()
        val exe = binaries.ensureXrayExecutable()
        val confDir = File(workDir, "bootstrap")
        if (!confDir.exists()) confDir.mkdirs()
        val logFile = File(confDir, "proxy.log")
        // Deleting the old log means each run's file holds only that run's output.
        if (logFile.exists()) logFile.delete()

        val configJson = configBuilder.build(bootstrapOutboundsJson, port, dns, dohUrl, logFile.absolutePath)
        val configFile = File(confDir, "bootstrap.json")
        configFile.writeText(configJson, Charsets.UTF_8)

        // Stdout and stderr go to the same file the config names for its access and error logs.
        process = ProcessBuilder(exe.absolutePath, "run", "-confDir", confDir.absolutePath)
            .directory(workDir)
            .redirectErrorStream(true)
            .redirectOutput(logFile)
            .start()

        // The pause gives an immediate crash, such as one caused by a rejected config, time to
        // show up as a dead process. A crash after this check is not caught here.
        Thread.sleep(500)

        val p = process
        if (p == null || !p.isAlive) {
            _status.value = XrayHttpProxyStatus.Disconnected
            error("bootstrap proxy exited immediately")
        }

        _status.value = XrayHttpProxyStatus.Connected
        port
    }.onFailure {
        // Every failure ends here, whether it is a missing port, a payload error thrown by build,
        // or an early exit. It is logged and the status is reset, and the exception is returned
        // inside the Result.
        logger.error(LogCategory.XRAY, "Failed to start bootstrap proxy: ${it.message}")
        _status.value = XrayHttpProxyStatus.Disconnected
    }

    fun stop() {
        _status.value = XrayHttpProxyStatus.Disconnecting

        // destroy asks the process to terminate normally first, then destroyForcibly follows.
        // Clearing the field afterwards keeps the shutdown hook from acting on a process that is
        // already gone.
        process?.destroy()
        process?.destroyForcibly()
        process = null

        _status.value = XrayHttpProxyStatus.Disconnected
    }
}
