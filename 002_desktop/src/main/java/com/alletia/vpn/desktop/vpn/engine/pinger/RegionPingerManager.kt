/*
 * Measures the best round-trip delay across a region's nodes by running a separate xray process,
 * configured by RegionPingerConfigBuilder, and polling its metrics endpoint. ping handles one call
 * at a time, rejects an empty list, and runs the work on the IO dispatcher, turning any exception
 * into a failed Result. runPing takes two free ports and clears the pinger directory before
 * writing a new config into it. It then starts xray, waits briefly, and polls /debug/vars until
 * every node tag appears or the deadline passes. It returns the smallest positive delay among
 * alive nodes and stops the process whichever way it exits.
 */
package com.alletia.vpn.desktop.vpn.engine.pinger

import com.alletia.shared.core.domain.model.vpn.pinger.RegionPingNode
import com.alletia.shared.core.domain.repository.vpn.pinger.RegionPingEngine
import com.alletia.shared.core.util.appDataDir
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.desktop.vpn.system.xray.FreePortsAllocator
import com.alletia.vpn.desktop.vpn.system.xray.XrayBinaries
import java.io.File
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Desktop implementation of [RegionPingEngine]: probes region nodes with XRay
 * Observatory.
 */
class RegionPingerManager(
    private val logger: VpnLoggerRepository,
    private val binaries: XrayBinaries,
    private val freePortsAllocator: FreePortsAllocator,
) : RegionPingEngine {

    /**
     * Makes concurrent ping calls run one after another, because each run clears and reuses the
     * same pinger directory, config and log file.
     */
    private val mutex = Mutex()
    private val configBuilder = RegionPingerConfigBuilder()

    private val httpClient: HttpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(METRICS_TIMEOUT_SECONDS))
        .build()

    override suspend fun ping(nodes: List<RegionPingNode>): Result<Long> = mutex.withLock {
        if (nodes.isEmpty()) return@withLock Result.failure(IllegalArgumentException("No nodes to ping"))

        withContext(Dispatchers.IO) {
            runCatching { runPing(nodes) }
                .onFailure { error ->
                    logger.error(LogCategory.XRAY, "Region ping failed: ${error.message}")
                }
        }
    }

    private suspend fun runPing(nodes: List<RegionPingNode>): Long {
        logger.info(LogCategory.XRAY, "Region ping requested for ${nodes.size} nodes")

        // Index 0 becomes the config's inbound port and index 1 the metrics port polled below, so
        // the order matters; a null allocation aborts the run.
        val ports = freePortsAllocator.allocate(count = 2)
            ?: error("Failed to allocate ports")
        val inboundPort = ports[0]
        val metricsPort = ports[1]

        // Old files are deleted so that only this run's config sits in the directory that xray
        // loads through -confDir.
        val pingerDir = preparePingerDir()
        val logFile = File(pingerDir, LOG_FILE)

        val config = configBuilder.build(nodes, inboundPort, metricsPort, logFile.absolutePath)
        File(pingerDir, CONFIG_FILE).writeText(config, Charsets.UTF_8)

        val datDir = binaries.ensureGeoDataDir()
        val executable = binaries.ensureXrayExecutable()

        var process: Process? = null
        try {
            process = ProcessBuilder(
                executable.absolutePath,
                "run",
                "-datDir",
                datDir,
                "-confDir",
                pingerDir.absolutePath,
            )
                .directory(appDataDir())
                .redirectErrorStream(true)
                .redirectOutput(logFile)
                .start()

            // Gives xray 500 ms to start up. If it has already exited, for example after rejecting
            // the config, the log tail is logged before failing.
            delay(WARMUP_MS)
            if (!process.isAlive) {
                dumpXrayLog(logFile)
                error("xray exited immediately")
            }

            // Tags are built from node indices by the same builder that wrote the config, so they
            // match the keys in the observatory JSON.
            val tags = nodes.indices.map { configBuilder.nodeTag(it) }
            val delays = awaitObservatoryDelays(metricsPort, tags)
            // Null only when no node reported alive with a positive delay. For example, delays
            // [120, 85] give 85.
            val best = delays.minOrNull() ?: run {
                dumpXrayLog(logFile)
                error("No alive nodes in region")
            }
            logger.info(
                LogCategory.XRAY,
                "Region ping finished: ${delays.size}/${nodes.size} alive, best ${best}ms",
            )
            return best
        } finally {
            // Runs whether runPing returns or throws, including cancellation during delay, so the
            // xray process is stopped in each case.
            stopProcess(process)
        }
    }

    private suspend fun awaitObservatoryDelays(
        metricsPort: Int,
        expectedTags: List<String>,
    ): List<Long> {
        // The deadline is wall-clock time. With 1 s polling and a 10 s limit, the endpoint is read
        // about ten or eleven times.
        val deadline = System.currentTimeMillis() + OBSERVATORY_TIMEOUT_MS
        var lastDelays = emptyList<Long>()

        while (true) {
            readObservatory(metricsPort)?.let { observatory ->
                lastDelays = expectedTags.mapNotNull { tag -> aliveDelay(observatory, tag) }
                // Returns as soon as every tag is present, even if some nodes are dead. Until then
                // lastDelays keeps the latest partial result for the timeout path.
                if (expectedTags.all { observatory.has(it) }) return lastDelays
            }

            if (System.currentTimeMillis() >= deadline) {
                logger.warn(
                    LogCategory.XRAY,
                    "Region ping timed out, using ${lastDelays.size}/${expectedTags.size} probed nodes",
                )
                return lastDelays
            }
            delay(POLL_INTERVAL_MS)
        }
    }

    private fun aliveDelay(observatory: JSONObject, tag: String): Long? {
        val node = observatory.optJSONObject(tag) ?: return null
        if (!node.optBoolean("alive")) return null
        // A missing delay defaults to -1, and zero is dropped too, so only positive delays count
        // as alive.
        return node.optLong("delay", -1L).takeIf { it > 0 }
    }

    private fun readObservatory(metricsPort: Int): JSONObject? {
        return runCatching {
            val request = HttpRequest.newBuilder()
                .uri(URI.create("http://127.0.0.1:$metricsPort/debug/vars"))
                .timeout(Duration.ofSeconds(METRICS_TIMEOUT_SECONDS))
                .GET()
                .build()

            val response = httpClient.send(request, HttpResponse.BodyHandlers.ofString())
            // A non-200 status, or any exception such as a refused connection while xray starts,
            // yields null, and the polling loop retries.
            if (response.statusCode() != 200) return@runCatching null

            JSONObject(response.body()).optJSONObject("observatory")
        }
            .onFailure { logger.warn(LogCategory.XRAY, "Failed to read metrics: ${it.message}") }
            .getOrNull()
    }

    private fun preparePingerDir(): File {
        val pingerDir = File(appDataDir(), PINGER_DIR)
        if (!pingerDir.exists()) pingerDir.mkdirs()
        pingerDir.listFiles()?.forEach { file ->
            runCatching { file.delete() }
        }
        return pingerDir
    }

    private fun stopProcess(process: Process?) {
        if (process == null) return

        runCatching {
            process.destroy()
            // destroy requests termination first. If the process has not exited within 1 s,
            // destroyForcibly ends it. Any error is swallowed.
            if (!process.waitFor(PROCESS_STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly()
            }
        }
    }

    /**
     * Logs the tail of the region-pinger xray output so a startup/runtime
     * failure is visible in the app logs.
     */
    private fun dumpXrayLog(logFile: File) {
        runCatching {
            // This return leaves dumpXrayLog itself, because the runCatching lambda is inline.
            if (!logFile.exists()) return
            val tail = logFile.readLines().takeLast(XRAY_LOG_TAIL_LINES).joinToString("\n")
            logger.error(LogCategory.XRAY, "Region ping xray log", tail)
        }
    }

    private companion object {
        const val PINGER_DIR = "regionPinger"
        const val CONFIG_FILE = "region_ping_config.json"
        const val LOG_FILE = "region_ping_xray.log"
        const val WARMUP_MS = 500L
        const val POLL_INTERVAL_MS = 1_000L
        const val OBSERVATORY_TIMEOUT_MS = 10_000L
        const val METRICS_TIMEOUT_SECONDS = 2L
        const val PROCESS_STOP_TIMEOUT_MS = 1_000L
        const val XRAY_LOG_TAIL_LINES = 200
    }
}
