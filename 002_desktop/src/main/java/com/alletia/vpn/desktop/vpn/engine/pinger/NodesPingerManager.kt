/*
 * Measures the latency of each subscription node by running one temporary xray process with a
 * separate local inbound port per node and timing a proxied HTTP request through each port. `ping`
 * serializes calls and moves work to the IO dispatcher. `runPing` parses the node configs and
 * allocates ports. It writes a combined config into a cleared working directory, starts xray,
 * waits briefly, then probes every port concurrently. The process is always stopped in a `finally`
 * block. Its combined log is tailed into the logger when startup fails or any node fails.
 */
package com.alletia.vpn.desktop.vpn.engine.pinger

import com.alletia.shared.core.util.appDataDir
import com.alletia.shared.feature.vlessSubscription.domain.model.NodePingRequest
import com.alletia.shared.feature.vlessSubscription.domain.model.NodePingResult
import com.alletia.shared.feature.vlessSubscription.domain.repository.NodePinger
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.desktop.vpn.system.xray.FreePortsAllocator
import com.alletia.vpn.desktop.vpn.system.xray.XrayBinaries
import java.io.File
import java.net.InetSocketAddress
import java.net.ProxySelector
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Desktop ping orchestrator for VLESS subscription nodes.
 *
 * Probes all nodes in parallel through **one** short-lived `xray` process with `N` local
 * inbounds, timing a single request to the probe URL through each of them.
 */
class NodesPingerManager(
    private val logger: VpnLoggerRepository,
    private val binaries: XrayBinaries,
    private val freePortsAllocator: FreePortsAllocator,
) : NodePinger {

    /**
     * Holds concurrent callers until the current run finishes, so two runs never share the working
     * directory or start two pinger processes at once.
     */
    private val mutex = Mutex()
    private val configBuilder = NodesPingerConfigBuilder()

    override suspend fun ping(
        requests: List<NodePingRequest>,
    ): Result<List<NodePingResult>> = mutex.withLock {
        // An empty request list succeeds immediately without allocating ports or starting xray.
        if (requests.isEmpty()) {
            return@withLock Result.success(emptyList())
        }
        withContext(Dispatchers.IO) {
            // Any exception from the run becomes a failed `Result` after being logged, so callers
            // never see a thrown error.
            runCatching { runPing(requests) }
                .onFailure { logger.error(LogCategory.XRAY, "Ping failed: ${it.message}") }
        }
    }

    private suspend fun runPing(requests: List<NodePingRequest>): List<NodePingResult> {
        // Requests whose outbound cannot be extracted are silently dropped, so the result list can
        // be shorter than the request list. From here on, the index in `prepared` pairs each node
        // with `ports[index]`.
        val prepared = requests.mapNotNull { request ->
            val outbound = configBuilder.extractOutbound(request.configJson)
                ?: return@mapNotNull null
            PingNode(
                configId = request.configId,
                outbound = outbound,
                dnsServers = configBuilder.extractDnsServers(request.configJson),
            )
        }
        logger.info(LogCategory.XRAY, "Ping requested for ${prepared.size} nodes")
        // Fails the run when every request was dropped; `ping` turns this into a failed `Result`.
        check(prepared.isNotEmpty()) { "No nodes to ping" }

        val ports = freePortsAllocator.allocate(prepared.size)
            ?: error("Failed to allocate ports")

        val nodesDir = preparePingerDir()
        val logFile = File(nodesDir, LOG_FILE)
        // DNS servers from all nodes are merged and deduplicated. For example, two nodes that both
        // list the same server contribute one entry.
        val config = configBuilder.build(
            outbounds = prepared.map { it.outbound },
            ports = ports,
            logPath = logFile.absolutePath,
            dnsServers = prepared.flatMap { it.dnsServers }.distinct(),
        )
        // The config goes into the directory that xray later receives as `-confDir`.
        File(nodesDir, CONFIG_FILE).writeText(config, Charsets.UTF_8)

        val geoDir = binaries.ensureGeoDataDir()
        val xrayExe = binaries.ensureXrayExecutable()

        var process: Process? = null
        try {
            val cmd = listOf(
                xrayExe.absolutePath,
                "run",
                "-datDir", geoDir,
                "-confDir", nodesDir.absolutePath,
            )
            // stdout and stderr both go to the log file, which is the only place xray output can
            // be read back from.
            process = ProcessBuilder(cmd)
                .directory(appDataDir())
                .redirectErrorStream(true)
                .redirectOutput(logFile)
                .start()

            // A fixed 500 ms warm-up gives xray time to open its inbounds. If it has already
            // exited, its log tail is dumped before the check throws.
            delay(WARMUP_MS)
            check(process.isAlive) {
                dumpXrayLog(logFile)
                "xray exited immediately"
            }

            // Each `measure` call blocks, but it runs on the IO dispatcher, so the probes overlap.
            // `awaitAll` returns results in the same order as `prepared`.
            val results = coroutineScope {
                prepared.mapIndexed { index, node ->
                    async { measure(node.configId, ports[index]) }
                }.awaitAll()
            }
            logger.info(
                LogCategory.XRAY,
                "Ping finished: ${results.size - results.count { it.latencyMs == null }} ok, " +
                    "${results.count { it.latencyMs == null }} failed",
            )
            // Dump the xray log only when some node failed.
            if (results.any { it.latencyMs == null }) dumpXrayLog(logFile)
            return results
        } finally {
            // Runs on success, exception or cancellation, so the xray process does not outlive the
            // run.
            stopProcess(process)
        }
    }

    /**
     * Builds a fresh client proxied through the node's local inbound and times only `send`. Any
     * status code counts as success. Integer division truncates the time, so 123_456_789 ns
     * becomes 123 ms. Any exception, such as a timeout after 10 s, produces a null latency with
     * the exception text.
     */
    private fun measure(configId: Long, port: Int): NodePingResult {
        val client = HttpClient.newBuilder()
            .proxy(ProxySelector.of(InetSocketAddress("127.0.0.1", port)))
            .connectTimeout(Duration.ofMillis(NODE_TIMEOUT_MS))
            .followRedirects(HttpClient.Redirect.NEVER)
            .build()
        val request = HttpRequest.newBuilder()
            .uri(URI.create(PROBE_URL))
            .timeout(Duration.ofMillis(NODE_TIMEOUT_MS))
            .GET()
            .build()
        return try {
            val started = System.nanoTime()
            client.send(request, HttpResponse.BodyHandlers.discarding())
            val latency = (System.nanoTime() - started) / 1_000_000L
            NodePingResult(configId = configId, latencyMs = latency, error = null)
        } catch (e: Exception) {
            val error = e.toString()
            logger.warn(LogCategory.XRAY, "Node $configId ping failed", error)
            NodePingResult(configId = configId, latencyMs = null, error = error)
        }
    }

    private data class PingNode(
        val configId: Long,
        val outbound: JSONObject,
        val dnsServers: List<String>,
    )

    /**
     * Deletes every file from the previous run, including the old config and log. Individual
     * delete failures are ignored.
     */
    private fun preparePingerDir(): File {
        val dir = File(appDataDir(), PINGER_DIR)
        if (!dir.exists()) dir.mkdirs()
        // Clear files left over from a previous run.
        dir.listFiles()?.forEach { runCatching { it.delete() } }
        return dir
    }

    /**
     * Asks the process to exit, then force-kills it if it has not ended within one second. Errors
     * while stopping are swallowed.
     */
    private fun stopProcess(process: Process?) {
        if (process == null) return
        runCatching {
            process.destroy()
            if (!process.waitFor(PROCESS_STOP_TIMEOUT_MS, TimeUnit.MILLISECONDS)) process.destroyForcibly()
        }
    }

    /**
     * Only the last 40 lines are logged, and read errors are ignored. A missing file logs nothing.
     */
    private fun dumpXrayLog(logFile: File) {
        runCatching {
            if (!logFile.exists()) return
            val tail = logFile.readLines().takeLast(XRAY_LOG_TAIL_LINES).joinToString("\n")
            logger.error(LogCategory.XRAY, "Nodes ping xray log", tail)
        }
    }

    companion object {
        private const val PINGER_DIR = "nodesPinger"
        private const val CONFIG_FILE = "ping_config.json"
        private const val LOG_FILE = "ping_xray.log"
        private const val PROBE_URL = "http://connectivitycheck.gstatic.com/generate_204"
        private const val NODE_TIMEOUT_MS = 10_000L
        private const val WARMUP_MS = 500L
        private const val PROCESS_STOP_TIMEOUT_MS = 1_000L
        private const val XRAY_LOG_TAIL_LINES = 40
    }
}
