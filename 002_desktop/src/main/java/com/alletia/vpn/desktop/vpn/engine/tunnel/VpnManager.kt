package com.alletia.vpn.desktop.vpn.engine.tunnel

import com.alletia.shared.core.data.model.vpn.api.ApiResult
import com.alletia.shared.core.data.repository.network.FixedProxyInboundPortProvider
import com.alletia.shared.core.data.repository.vpn.api.ClientApiErrorMapper
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.core.network.api.client.MtlsHttpClientHolder
import com.alletia.shared.core.network.impl.client.MtlsHttpClientHolderImpl
import com.alletia.shared.core.security.api.X509CertificateSource
import com.alletia.shared.core.util.appDataDir
import com.alletia.vpn.core.data.vpn.api.dataSource.ClientApiRemoteDataSource
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.core.domain.vpn.api.model.XrayConfigBundle
import com.alletia.vpn.core.domain.vpn.coordinator.model.VpnConnectionError
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.core.network.httpclient.impl.client.MtlsHttpClientFactoryImpl
import com.alletia.vpn.desktop.vpn.data.HostIpResolver
import com.alletia.vpn.desktop.vpn.system.xray.FreePortsAllocator
import com.alletia.vpn.desktop.vpn.system.xray.XrayBinaries
import com.alletia.vpn.vpn.model.tunnel.VPNStatusDto
import com.alletia.vpn.vpn.model.tunnel.VpnStateDto
import com.alletia.vpn.vpn.model.tunnel.VpnTrafficStatsDto
import java.io.File
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.security.KeyStore
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.time.delay
import org.json.JSONObject

class VpnManager(
    private val logger: VpnLoggerRepository,
    private val certificateSource: X509CertificateSource,
    private val keyStore: KeyStore,
    private val clientApiErrorMapper: ClientApiErrorMapper,
    private val hostIpResolver: HostIpResolver,
    private val binaries: XrayBinaries,
    private val freePortsAllocator: FreePortsAllocator,
    private val stringProvider: StringProvider,
) {

    private var singBoxProcess: Process? = null

    private var xrayProcess: Process? = null

    private var metricsUrl: String = ""

    private var dohUrl: String = ""
    /**
     * Used only for the local metrics endpoint. Each request also has its own 3 s timeout.
     */
    private val httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(2)).build()
    private val singBoxConfigBuilder = SingBoxConfigBuilder()
    private var dnsServers: List<String> = emptyList()
    private var excludedPackages: List<String> = emptyList()
    private var excludedDomain: List<String> = emptyList()
    private var excludedDomainZones: List<String> = emptyList()
    private var excludedGeoSites: List<String> = emptyList()
    private var blockedGeosites: List<String> = emptyList()
    private var region: DNSRegion? = null

    @Volatile
    private var currentRun: TunnelRun? = null
    private var trafficDownload: Long = 0
    private var trafficUpload: Long = 0

    @Volatile
    private var connectionStatus: String = ""
    private var startConnectionTime: Long = 0
    private var connectionTime: Long = 0

    // Per-node session expiration (ISO-8601 instant). Empty in subscription mode
    private var sessionExpiration: String = ""
    private var masterDomain: String = ""
    private var nodeKey: String = ""
    private var ip: String = ""

    // mTLS client routed through the xray SOCKS inbound, kept for the node session.
    // Read from coroutines on other threads, hence @Volatile
    @Volatile
    private var sessionClientHolder: MtlsHttpClientHolder? = null

    @Volatile
    private var sessionDataSource: ClientApiRemoteDataSource? = null

    // Session expiration observer launched on [coroutineScope]
    private var sessionObserverJob: Job? = null

    @Volatile
    private var sessionExpiredReported = false

    /**
     * SupervisorJob keeps a failing child, such as a notification, from cancelling the stats loop
     * or the observer.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lifecycleLock = Any()

    private val _vpnState = MutableStateFlow(
        VpnStateDto(
            connectionState = VPNStatusDto.Disconnected,
            trafficStats = VpnTrafficStatsDto(
                downloadTotal = 0L,
                uploadTotal = 0L
            ),
            duration = 0L,
            ip = ""
        )
    )
    val vpnState = _vpnState.asStateFlow()

    // Last connection/session failure code; empty when there is none
    private val _sessionError = MutableStateFlow("")
    val sessionError = _sessionError.asStateFlow()

    fun setDnsServers(value: List<String>) {
        dnsServers = value
    }

    fun setDohUrl(value: String) {
        dohUrl = value
    }

    fun setExcludedPackages(value: List<String>) {
        excludedPackages = value
    }

    fun setExcludedDomain(value: List<String>) {
        excludedDomain = value
    }

    fun setExcludedDomainZones(value: List<String>) {
        excludedDomainZones = value
    }

    fun setExcludedGeoSites(value: List<String>) {
        excludedGeoSites = value
    }

    fun setBlockedGeosites(value: List<String>) {
        blockedGeosites = value
    }

    fun setRegion(value: DNSRegion) {
        region = value
    }

    fun setIp(value: String) {
        ip = value
    }

    fun clearSessionError() {
        _sessionError.value = ""
    }

    private fun notifySessionError(code: String) {
        _sessionError.value = code
    }

    // Publishes the error code and also shows it as a Windows toast notification
    private fun reportError(error: VpnConnectionError) {
        notifySessionError(error.code)
        coroutineScope.launch { showErrorNotification(error.code) }
    }

    // Shows a toast through the Windows Runtime notification API from a hidden
    // PowerShell. The toast is attributed to the Start menu app whose AppID ends with
    // our executable name, falling back to the Windows PowerShell AppID
    private suspend fun showErrorNotification(code: String) {
        // A failing or empty lookup falls back to showing the raw code.
        val text = runCatching { stringProvider.getString(code) }.getOrDefault("")
            .ifEmpty { code }
        val xmlStr = buildString {
            append("<toast duration=\"long\">")
            append("<visual><binding template=\"ToastGeneric\">")
            append("<text>SiriusVPN</text>")
            append("<text>${escapeXml(text)}</text>")
            append("</binding></visual>")
            append("<actions><action activationType=\"system\" arguments=\"dismiss\" content=\"OK\"/></actions>")
            append("</toast>")
        }
        val exeName = ProcessHandle.current().info().command().map { File(it).name }.orElse("")
        val script = buildString {
            // Stop turns non-terminating errors into exceptions, so the catch at the end sees them
            // and exits with 1.
            append("\$ErrorActionPreference='Stop';")
            append("try {")
            append("[void][Windows.UI.Notifications.ToastNotificationManager, Windows.UI.Notifications, ContentType = WindowsRuntime];")
            append("[void][Windows.Data.Xml.Dom.XmlDocument, Windows.Data, ContentType = WindowsRuntime];")
            append("\$appId = \$null;")
            if (exeName.isNotEmpty()) {
                // Single quotes are doubled for a PowerShell single-quoted literal. The pattern
                // requires the AppID to end in a backslash followed by the executable name.
                append("\$appId = Get-StartApps | Where-Object { \$_.AppID -like '*\\${exeName.replace("'", "''")}' } | Select-Object -First 1 -ExpandProperty AppID;")
            }
            append("if (-not \$appId) { \$appId = '$POWERSHELL_APP_ID' };")
            append("\$xml = New-Object Windows.Data.Xml.Dom.XmlDocument;")
            // escapeXml already turned quotes in the text into entities. The doubling guards the
            // single-quoted literal itself.
            append("\$xml.LoadXml('${xmlStr.replace("'", "''")}');")
            append("\$toast = [Windows.UI.Notifications.ToastNotification]::new(\$xml);")
            append("[Windows.UI.Notifications.ToastNotificationManager]::CreateToastNotifier(\$appId).Show(\$toast);")
            append("Write-Output \"shown via \$appId\"")
            append("} catch { Write-Output \"error: \$(\$_.Exception.Message)\"; exit 1 }")
        }
        runCatching {
            val process = startPowerShell(script)
            // stderr is merged, so reading to the end drains all output and the child never blocks
            // on a full pipe. readText returns once the output is closed.
            val output = process.inputStream.bufferedReader(Charsets.UTF_8).readText().trim()
            if (!process.waitFor(15, TimeUnit.SECONDS)) process.destroyForcibly()
            // If the process was force-killed and has not exited yet, exitValue throws and the
            // onFailure branch logs it.
            if (process.exitValue() == 0) logger.info(LogCategory.SERVICE, "error notification $output")
            else logger.warn(LogCategory.SERVICE, "showErrorNotification failed: $output")
        }.onFailure { logger.warn(LogCategory.SERVICE, "showErrorNotification failed: ${it.message}") }
    }

    /**
     * Ampersands are replaced first. Otherwise the entities added afterwards would be escaped
     * again, turning "<" into "&amp;lt;" instead of "&lt;".
     */
    private fun escapeXml(s: String) = s
        .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;")

    // Hidden-window PowerShell running an inline [script], passed Base64-UTF16LE
    // encoded via -EncodedCommand so special characters survive
    private fun startPowerShell(script: String): Process {
        // -EncodedCommand takes Base64 of UTF-16LE bytes, so "a" becomes the bytes 61 00 and is
        // passed as "YQA=". Quotes and dollar signs in the script never reach command-line
        // parsing.
        val encoded = Base64.getEncoder().encodeToString(script.toByteArray(Charsets.UTF_16LE))
        return ProcessBuilder(
            "powershell", "-NoProfile", "-NonInteractive", "-WindowStyle", "Hidden",
            "-EncodedCommand", encoded
        ).redirectErrorStream(true).start()
    }

    init {
        // Kill spawned cores and remove the TUN adapter when the JVM exits
        Runtime.getRuntime().addShutdownHook(Thread {
            // Each step has its own runCatching, so one failure does not skip the rest.
            runCatching { singBoxProcess?.destroyForcibly() }
            runCatching { xrayProcess?.destroyForcibly() }
            runCatching { removeWintunAdapter() }
        })

        // Reap processes left over from a previous run, off-thread
        coroutineScope.launch {
            runCatching { killOrphanProcesses() }
        }
    }

    // Kills every process whose executable lives under the app data dir and which is
    // not a direct child of this process
    private fun killOrphanProcesses() {
        val dataDirPrefix = appDataDir().absolutePath
        val selfPid = ProcessHandle.current().pid()

        ProcessHandle.allProcesses()
            .filter { ph ->
                val ours = ph.info().command().map { it.startsWith(dataDirPrefix) }.orElse(false)
                // our own direct children are left alone
                val isOrphan = ph.parent().map { it.pid() != selfPid }.orElse(true)
                ours && isOrphan
            }
            .forEach { ph ->
                logger.warn(LogCategory.SERVICE, "killing orphan process pid=${ph.pid()} cmd=${ph.info().command().orElse("?")}")
                ph.destroyForcibly()
            }
    }

    // True while some network interface carries the TUN address
    private fun tunAdapterPresent(): Boolean = runCatching {
        // An enumeration failure counts as no adapter.
        NetworkInterface.getNetworkInterfaces().asSequence()
            .any { ifa -> ifa.inetAddresses.asSequence().any { it.hostAddress == TUN_ADDRESS } }
    }.getOrDefault(false)

    // Waits until the TUN adapter is up; fails if sing-box exits first or the timeout passes
    private fun waitForTunAdapter(
        process: Process,
        logFiles: List<File>,
        timeoutMs: Long = 15_000,
    ) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            if (!process.isAlive) {
                val code = runCatching { process.exitValue() }.getOrDefault(-1)
                throw Exception("sing-box exited during startup (code $code).\n${tail(logFiles)}")
            }
            if (tunAdapterPresent()) return
            Thread.sleep(100)
        }
        throw Exception("Timeout waiting for TUN adapter '$TUN_INTERFACE_ALIAS' ($TUN_ADDRESS).\n${tail(logFiles)}")
    }

    /**
     * Missing, unreadable or empty files are skipped. With none left, the text is "(no log
     * output)".
     */
    private fun tail(logFiles: List<File>, lines: Int = 30): String = logFiles.mapNotNull { f ->
        runCatching { f.readLines().takeLast(lines) }.getOrNull()
            ?.takeIf { it.isNotEmpty() }
            ?.let { "--- ${f.name} ---\n${it.joinToString("\n")}" }
    }.ifEmpty { listOf("(no log output)") }.joinToString("\n")

    private fun waitForListeningPort(
        port: Int,
        process: Process,
        logFile: File,
        timeoutMs: Long = 10_000
    ) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            if (!process.isAlive) {
                val code = runCatching { process.exitValue() }.getOrDefault(-1)
                val tail = runCatching { logFile.readLines().takeLast(30).joinToString("\n") }
                    .getOrDefault("(no log)")
                throw Exception("xray exited immediately (code $code).\n$tail")
            }
            try {
                // The socket is closed right after connecting. The return leaves
                // waitForListeningPort on the first accepted connection.
                java.net.Socket()
                    .use { it.connect(InetSocketAddress("127.0.0.1", port), 250); return }
            } catch (_: Exception) {
                Thread.sleep(100)
            }
        }
        throw Exception("Timeout waiting for xray socks port $port")
    }

    // Starts sing-box, which brings up the Wintun TUN adapter and forwards traffic to
    // the xray SOCKS inbound, and waits until the adapter and its routes are up
    private suspend fun startSingBox(socksPort: Int, primaryDns: String, bypassIpv4: Set<String>) {
        val dir = appDataDir()

        // The old log is deleted so the ready-marker scan in waitForRoutesInstalled cannot match a
        // "sing-box started" line left by a previous run.
        val singBoxLogFile = File(dir, "singbox.log").also { if (it.exists()) it.delete() }
        // sing-box process output, included in error reports
        val singBoxStdoutFile = File(dir, "singbox-stdout.log").also { if (it.exists()) it.delete() }
        val singBoxExe = binaries.ensureBinary(XrayBinaries.SING_BOX_EXECUTABLE)
        // sing-box needs wintun.dll to create the adapter
        binaries.ensureBinary(XrayBinaries.WINTUN_LIBRARY)

        val singBoxConfigFile = File(dir, "singbox-config.json").also {
            it.writeText(
                singBoxConfigBuilder.build(
                    socksPort,
                    TUN_INTERFACE_ALIAS,
                    TUN_ADDRESS_CIDR,
                    primaryDns,
                    singBoxLogFile.absolutePath,
                    bypassIpv4,
                    DIRECT_PROCESS_NAMES,
                ),
                Charsets.UTF_8,
            )
        }
        logger.info(LogCategory.CONFIG, "sing-box config written: ${singBoxConfigFile.absolutePath}, bypass ips=${bypassIpv4.size}")

        // Remove a leftover adapter first so the presence check below cannot be
        // satisfied by a stale one
        removeWintunAdapter()

        val singBoxProcess = withContext(Dispatchers.IO) {
            ProcessBuilder(singBoxExe.absolutePath, "run", "-c", singBoxConfigFile.absolutePath)
                .directory(dir)
                .redirectErrorStream(true)
                .redirectOutput(singBoxStdoutFile)
                .start()
        }
        // Stored before the waits so onStartFailed, stop() and the shutdown hook can kill it if
        // startup throws or times out.
        this.singBoxProcess = singBoxProcess
        waitForTunAdapter(singBoxProcess, listOf(singBoxLogFile, singBoxStdoutFile))
        waitForRoutesInstalled(singBoxLogFile)
    }

    // Waits for the sing-box ready marker in its log; not fatal if it never shows
    private fun waitForRoutesInstalled(logFile: File, timeoutMs: Long = 10_000) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            // The whole log is reread every 50 ms. A missing file counts as not ready.
            if (runCatching { logFile.readLines().any { SING_BOX_READY_MARKER in it } }.getOrDefault(false)) return
            Thread.sleep(50)
        }
        logger.warn(LogCategory.SERVICE, "no 'sing-box started' in sing-box log; continuing on adapter presence")
    }

    private fun startObserveSessionExpiration(immediate: Boolean = false) {
        sessionObserverJob?.cancel()
        sessionObserverJob = coroutineScope.launch {
            try {
                // Tunnel already torn down while this coroutine was queued
                if (sessionExpiration == "") return@launch

                if (!immediate) {
                    // A malformed expiration throws here. The catch below logs it, and no refresh
                    // is scheduled.
                    val sessionExpDate = Instant.parse(sessionExpiration)
                    val currentTime = Instant.now()

                    val timeUntilExpiration = Duration.between(currentTime, sessionExpDate)

                    // An already expired session skips the wait and goes straight to the
                    // expiry check below
                    if (!timeUntilExpiration.isNegative && !timeUntilExpiration.isZero) {
                        // Refresh once 20% of the remaining lifetime has passed
                        val checkPeriod = timeUntilExpiration.multipliedBy(2).dividedBy(10)
                        // With 10 hours left, the first check runs after 2 hours. A successful
                        // refresh restarts the observer, so the wait is recomputed from the new
                        // expiration each time.
                        delay(checkPeriod)
                    }
                }

                // stop() cleared this field during the delay
                if (sessionExpiration == "") return@launch

                if (isSessionExpired()) {
                    onSessionExpired()
                    return@launch
                }
                refreshSession()
            } catch (e: Exception) {
                // Cancellation from closeSessionClient or a newer observer must end the coroutine,
                // not be logged as a failure.
                if (e is CancellationException) throw e
                logger.error(LogCategory.CONNECTION, "Session expiration observer failed unexpectedly", null, e)
            }
        }
    }

    private suspend fun refreshSession() {
        if (connectionStatus != VPNStatusDto.Connected.value) return
        logger.info(LogCategory.CONNECTION, "start updating session")

        if (tryRefreshSession()) return

        retrySessionUpdate()
    }

    private suspend fun tryRefreshSession(): Boolean {
        val dataSource = sessionDataSource
        // In subscription mode nodeKey is empty, so this returns false.
        if (nodeKey.isNotEmpty() && dataSource != null) {
            val result = dataSource.refreshSession(
                domain = masterDomain,
                nodeKey = nodeKey,
            )

            return when (result) {
                is ApiResult.Success -> {
                    logger.info(LogCategory.CONNECTION, "Successful update connection session")
                    // Stores the new expiration, then resets the flags and reschedules the
                    // observer from it.
                    sessionExpiration = result.data.expiration
                    sessionExpiredReported = false
                    notifySessionError("")
                    startObserveSessionExpiration()
                    true
                }
                is ApiResult.Error -> {
                    logger.error(LogCategory.CONNECTION, "Failed to update connection session", "error: ${result.error.code}")
                    false
                }
            }
        }
        // No node key or session client: nothing to refresh
        logger.warn(LogCategory.CONNECTION, "Session refresh skipped: connection has no session")
        return false
    }

    // Opens the session mTLS client through the xray SOCKS inbound on [socksPort]
    private fun openSessionClient(socksPort: Int) {
        // Any previous client and observer are closed first, so only one session client is open.
        closeSessionClient()
        val holder = MtlsHttpClientHolderImpl(
            httpClientFactory = MtlsHttpClientFactoryImpl(
                certificateSource = certificateSource,
                keyStore = keyStore,
                inboundPortProvider = FixedProxyInboundPortProvider(socksPort = socksPort),
            )
        )
        holder.create()
        sessionClientHolder = holder
        sessionDataSource = ClientApiRemoteDataSource(
            httpClient = holder,
            clientApiErrorMapper = clientApiErrorMapper,
        )
    }

    private fun closeSessionClient() {
        sessionObserverJob?.cancel()
        sessionObserverJob = null
        sessionClientHolder?.let { if (it.isReady) it.close() }
        sessionClientHolder = null
        sessionDataSource = null
    }

    private suspend fun retrySessionUpdate() {
        val sessionExpDate: Instant = try {
            Instant.parse(sessionExpiration)
        } catch (e: Exception) {
            logger.error(LogCategory.CONNECTION, "Failed to parse session expiration during retry", null, e)
            return
        }

        var successUpdate = false
        // Duration.seconds floors, so the loop stops once less than a full second is left. There
        // is one attempt per minute, so with 5 minutes left there are about five tries before
        // onSessionExpired.
        while (Duration.between(Instant.now(), sessionExpDate).seconds > 0) {
            // A tunnel taken down mid-retry ends the loop without reporting expiry.
            if (connectionStatus != VPNStatusDto.Connected.value) return
            successUpdate = tryRefreshSession()
            if (successUpdate) break

            // Keep the tunnel up, surface the degraded session and retry in a minute
            notifySessionError(VpnConnectionError.SessionRefreshFailed.code)
            delay(Duration.ofMinutes(1))
        }

        if (!successUpdate && connectionStatus == VPNStatusDto.Connected.value) {
            onSessionExpired()
        }
    }

    private fun isSessionExpired(): Boolean {
        val expiry = runCatching { Instant.parse(sessionExpiration) }.getOrNull()
            ?: return false // unparsable date must not block the tunnel
        // An expiry equal to now already counts as expired.
        return !Instant.now().isBefore(expiry)
    }

    // The session can no longer be refreshed. Idempotent — both the observer and the
    // wake-up check can trigger it
    private fun onSessionExpired() {
        if (sessionExpiredReported) return
        sessionExpiredReported = true
        logger.error(
            LogCategory.CONNECTION,
            "Session expired at $sessionExpiration, refresh is no longer possible"
        )
        reportError(VpnConnectionError.SessionExpired)
    }

    // The stats loop sleeps 1s per iteration; a long gap means the machine was suspended
    private fun onResumedFromSleep(gapMillis: Long) {
        logger.info(LogCategory.CONNECTION, "resumed after ${gapMillis / 1000}s pause (system sleep)")
        if (nodeKey.isEmpty() || sessionExpiration.isEmpty()) return
        if (isSessionExpired()) {
            // Woke after expiry: cancel the observer and report right away
            sessionObserverJob?.cancel()
            onSessionExpired()
        } else {
            // Still within the lifetime: refresh right away
            startObserveSessionExpiration(immediate = true)
        }
    }

    suspend fun start(
        xrayConfigBundle: XrayConfigBundle,
        uuid: String,
        masterDomain: String,
        nodeKey: String,
        sessionExp: String
    ): Result<Unit> = runCatching {
        logger.info(LogCategory.SERVICE, "start: nodes=${xrayConfigBundle.nodeConfigs.size}")

        // dnsServers must be non-empty because startTunnel passes dnsServers.first() to sing-box
        // as the primary DNS.
        if (xrayConfigBundle.nodeConfigs.isEmpty() || dnsServers.isEmpty()) {
            val message = "Failed to get dns or node configs"
            logger.error(LogCategory.CONFIG, message)
            throw IllegalStateException(message)
        }

        // Ports are taken before the configs are built because the configs embed them.
        val ports = allocateTunnelPorts()
        val logFile = xrayLogFile()
        val buildConfigs = ConfigBuilder(logger).buildFromTemplate(
            xrayConfigBundle = xrayConfigBundle,
            logPath = logFile.absolutePath,
            uuid = uuid,
            socksPort = ports.socks,
            trafficPort = ports.traffic,
            metricsPort = ports.metrics,
            excludedDomains = excludedDomain,
            excludedDomainZones = excludedDomainZones,
            excludedGeoSites = excludedGeoSites,
            blockedGeoSites = blockedGeosites
        )

        if (buildConfigs.size < MAIN_CONFIG_FILES.size) {
            logger.error(
                LogCategory.CONFIG,
                "configs list too short: got ${buildConfigs.size}, need ${MAIN_CONFIG_FILES.size}"
            )
            val message =
                "Not enough xray configs: expected ${MAIN_CONFIG_FILES.size}, got ${buildConfigs.size}"
            throw IllegalStateException(message)
        }

        startTunnel(buildConfigs, MAIN_CONFIG_FILES, ports, logFile, sessionExp, masterDomain, nodeKey)

    }.onFailure { onStartFailed(it) }

    // Subscription mode: the subscription config goes to xray as a single file with
    // the local inbounds injected
    suspend fun startSubscription(configJson: String): Result<Unit> = runCatching {
        logger.info(LogCategory.SERVICE, "startSubscription")

        if (dnsServers.isEmpty()) {
            val message = "Failed to get dns servers"
            logger.error(LogCategory.CONFIG, message)
            throw IllegalStateException(message)
        }

        val ports = allocateTunnelPorts()
        val logFile = xrayLogFile()
        val buildConfig = SubscriptionConfigBuilder().build(
            configJson = configJson,
            socksPort = ports.socks,
            metricsPort = ports.metrics,
            excludedDomains = excludedDomain,
            excludedDomainZones = excludedDomainZones,
            excludedGeoSites = excludedGeoSites,
            blockGeosites = blockedGeosites,
            dnsServers = dnsServers,
            dohUrl = dohUrl,
            logFilePath = logFile.absolutePath,
        )

        // No per-node session in subscription mode
        startTunnel(listOf(buildConfig), SUBSCRIPTION_CONFIG_FILES, ports, logFile, "", "", "")
    }.onFailure { onStartFailed(it) }

    private suspend fun startTunnel(
        configs: List<String>,
        configFileNames: List<String>,
        ports: TunnelPorts,
        logFile: File,
        sessionExp: String,
        masterDomain: String,
        nodeKey: String,
    ) {
        val datPath = binaries.ensureGeoDataDir()
        logger.info(LogCategory.SERVICE, "geo data dir: $datPath")

        val dir = appDataDir()
        val configsDir = writeConfigs(configs, configFileNames)

        if (logFile.exists()) logFile.delete()
        // Recreate an empty log file for xray
        withContext(Dispatchers.IO) {
            logFile.parentFile?.mkdirs()
            logFile.createNewFile()
        }
        logger.info(LogCategory.SERVICE, "xray log file reset: ${logFile.absolutePath}")

        // Resolved before sing-box starts because its config is written with the final bypass set.
        val bypassIpv4 = resolveBypassIps(configs)

        val binPath   = binaries.ensureXrayExecutable()
        val socksPort = ports.socks

        startSingBox(socksPort, dnsServers.first(), bypassIpv4)
        logger.info(LogCategory.SERVICE, "sing-box started successfully")

        // sing-box is already routing when xray starts. xray.exe is in DIRECT_PROCESS_NAMES, so
        // its own connections to the proxy servers go direct instead of back into the tunnel.
        xrayProcess = withContext(Dispatchers.IO) {
            ProcessBuilder(binPath.absolutePath, "run", "-confdir", configsDir.absolutePath)
                .directory(dir)
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(logFile))
                .apply { environment()["XRAY_LOCATION_ASSET"] = datPath }
                .start()
        }

        val xrayProc = xrayProcess!!
        waitForListeningPort(socksPort, xrayProc, logFile)
        logger.info(LogCategory.SERVICE, "xray socks port ready")

        // Set only after xray is listening. Until then, updateTrafficStats returns early on the
        // empty URL.
        metricsUrl = "http://127.0.0.1:${ports.metrics}/debug/vars"

        sessionExpiration = sessionExp
        this.masterDomain = masterDomain
        this.nodeKey = nodeKey
        sessionExpiredReported = false

        // Set before startStatesUpdater, whose loop runs only while the status is Connected.
        // stop() resetting it ends that loop and the session retry loop.
        connectionStatus = VPNStatusDto.Connected.value
        startConnectionTime = System.currentTimeMillis()

        startStatesUpdater()
        if (nodeKey.isNotEmpty()) {
            openSessionClient(socksPort)
            startObserveSessionExpiration()
        } else {
            // No node session: drop any client left from a previous tunnel
            closeSessionClient()
        }

        // Watch both cores for the whole tunnel lifetime
        val run = TunnelRun(singBoxProcess!!, xrayProcess!!)
        synchronized(lifecycleLock) { currentRun = run }
        watchTunnelProcesses(run)
    }

    // A core exiting while its run is current tears the tunnel down. Exits of a
    // stopped or superseded run are dropped via the stopping / currentRun checks
    private fun watchTunnelProcesses(run: TunnelRun) {
        run.singBox.onExit().thenAccept { p -> onTunnelProcessExited(run, "sing-box", p) }
        run.xray.onExit().thenAccept { p -> onTunnelProcessExited(run, "xray", p) }
    }

    private fun onTunnelProcessExited(run: TunnelRun, name: String, process: Process) {
        synchronized(lifecycleLock) {
            // Checked and set under the lock. When both cores die, only the first exit tears down,
            // and exits from a run that stop() or a newer start replaced are dropped.
            if (run.stopping || run !== currentRun) return
            run.stopping = true
        }
        val code = runCatching { process.exitValue() }.getOrDefault(-1)
        val base = appDataDir()
        val logFiles = listOf(
            xrayLogFile(),
            File(base, "singbox.log"),
            File(base, "singbox-stdout.log"),
        )
        logger.error(
            LogCategory.CONNECTION,
            "$name exited unexpectedly (code $code), tearing down tunnel",
            tail(logFiles),
        )
        // stop() runs before the error is reported, so the error arrives after the Disconnected
        // state is published.
        coroutineScope.launch {
            stop()
            reportError(VpnConnectionError.TunnelCrashed)
        }
    }

    // Best-effort: tear down whatever was already spawned before the failure
    private fun onStartFailed(t: Throwable) {
        logger.error(LogCategory.SERVICE, "start failed: ${t.message}", t.stackTraceToString())

        // Each step has its own runCatching, and the fields are nulled so a later stop() does not
        // touch these processes again.
        runCatching { singBoxProcess?.destroyForcibly(); singBoxProcess = null }
        runCatching { removeWintunAdapter() }
        runCatching { xrayProcess?.destroyForcibly(); xrayProcess = null }
    }

    // Three free local ports: SOCKS, metrics and traffic inbounds
    private fun allocateTunnelPorts(): TunnelPorts {
        // A null result counts as failure. Exactly three ports are required, and their order
        // assigns socks, metrics and traffic.
        val freePorts: List<Int> = freePortsAllocator.allocate(TUNNEL_PORTS_COUNT) ?: emptyList()
        if (freePorts.size != TUNNEL_PORTS_COUNT) {
            logger.error(LogCategory.XRAY, message = "Failed to get free ports")
            throw IllegalStateException("Failed to get free ports")
        }
        return TunnelPorts(socks = freePorts[0], metrics = freePorts[1], traffic = freePorts[2])
    }

    private fun xrayLogFile(): File = File(File(appDataDir(), "xray"), "xray.log")

    // Wipe the configs dir and write every config under its given name
    private fun writeConfigs(configs: List<String>, fileNames: List<String>): File {
        val filesDir   = File(appDataDir(), "xray")
        val configsDir = File(filesDir, "configs")
        logger.info(LogCategory.SERVICE, "xray paths: files=${filesDir.absolutePath} configs=${configsDir.absolutePath}")

        if (!filesDir.exists()) {
            logger.info(LogCategory.SERVICE, "creating xray dir: ${filesDir.absolutePath}")
            filesDir.mkdirs()
        }
        if (!configsDir.exists()) {
            logger.info(LogCategory.SERVICE, "creating configs dir: ${configsDir.absolutePath}")
            configsDir.mkdirs()
        }

        // Every old file is removed because xray loads the whole directory. Without this,
        // 02_region.json and 03_dns.json from a node session would still sit next to
        // 01_subscription.json.
        configsDir.listFiles()?.forEach { it.runCatching { delete() } }

        // Each config is written under the name at the same index. fileNames must be at least as
        // long as configs, or this throws IndexOutOfBoundsException.
        configs.forEachIndexed { i, config ->
            val file = File(configsDir, fileNames[i])
            logger.info(LogCategory.CONFIG, "writing config[$i] -> ${file.absolutePath} (${config.length} chars)")
            file.outputStream().use { it.write(config.toByteArray(Charsets.UTF_8)) }
        }
        return configsDir
    }

    // IPv4 addresses that must bypass the tunnel: proxy endpoints from the configs plus
    // the DNS servers and DoH URL. Hostnames are resolved via [hostIpResolver] using the
    // DNS servers
    private suspend fun resolveBypassIps(buildConfigs: List<String>): Set<String> {
        val extraEndpoints = buildList {
            addAll(dnsServers)
            if (dohUrl.isNotBlank()) add(dohUrl)
        }
        val endpoints = ConfigsHostsExtractor.extract(buildConfigs, extraEndpoints)
        logger.info(LogCategory.CONFIG, "bypass endpoints: ips=${endpoints.ips}, hosts=${endpoints.hosts}")
        val resolvedBypassIps = hostIpResolver.resolveAllIpv4(endpoints.hosts, dnsServers)
        // Literal entries that are not IPv4 are dropped. The set removes duplicates between
        // literals and resolved hosts.
        val bypassIpv4 = (endpoints.ips.filter(ConfigsHostsExtractor::isIpv4) + resolvedBypassIps).toSet()
        logger.info(LogCategory.CONFIG, "bypass ipv4: $bypassIpv4")
        return bypassIpv4
    }

    /**
     * The whole teardown runs under lifecycleLock, so onTunnelProcessExited blocks until it
     * finishes. With the waits and the PowerShell cleanup, this can take several seconds.
     */
    fun stop(): Result<Unit> = synchronized(lifecycleLock) {
        // Mute exit handlers before the processes are torn down, so our own destroy
        // below isn't taken for an unexpected exit
        currentRun?.stopping = true
        currentRun = null

        return@synchronized try {
            connectionStatus = VPNStatusDto.Disconnected.value
            dohUrl = ""
            dnsServers = listOf()
            excludedPackages = listOf()
            excludedDomain = listOf()
            excludedDomainZones = listOf()
            excludedGeoSites = listOf()
            metricsUrl = ""
            sessionExpiration = ""
            masterDomain = ""
            nodeKey = ""
            ip = ""

            closeSessionClient()

            // Publish the disconnected state before the waits below
            _vpnState.value = VpnStateDto(
                connectionState = VPNStatusDto.Disconnected,
                trafficStats = VpnTrafficStatsDto(downloadTotal = 0, uploadTotal = 0),
                duration = 0,
                ip = ""
            )

            // Graceful stop first, up to 3 s. The later destroyForcibly has no effect on a process
            // that has already exited.
            singBoxProcess?.destroy()
            // Bounded graceful shutdown, then force
            singBoxProcess?.waitFor(3, TimeUnit.SECONDS)
            singBoxProcess?.destroyForcibly()
            singBoxProcess = null
            removeWintunAdapter()

            xrayProcess?.destroy()
            xrayProcess?.waitFor(1, TimeUnit.SECONDS)
            xrayProcess?.destroyForcibly()
            xrayProcess = null

            logger.info(LogCategory.XRAY, "Successfully stop xray")
            Result.success(Unit)
        } catch(e: Exception) {
            Result.failure(e)
        }
    }

    private fun startStatesUpdater() {
        coroutineScope.launch {
            logger.info(LogCategory.SERVICE, "startStatesUpdater: starting loop")
            var lastTick = System.currentTimeMillis()
            while(connectionStatus == VPNStatusDto.Connected.value) {
                val now = System.currentTimeMillis()
                val gapMillis = now - lastTick
                lastTick = now
                // Each tick sleeps one second, so a gap over 30 s means the process was paused.
                // After a 10-minute sleep the gap is about 600 000 ms, and the session is checked
                // at once.
                if (gapMillis > RESUME_GAP_MILLIS) onResumedFromSleep(gapMillis)

                try {
                    updateTrafficStats()
                } catch (e: Exception) {
                    logger.warn(LogCategory.SERVICE, "updateTrafficStats error: ${e.message}")
                }

                updateTime()
                notifyStates()
                delay(1000)
            }
        }
    }

    private fun updateTime() {
        val currentTime = System.currentTimeMillis()
        connectionTime = currentTime - startConnectionTime
    }

    private fun updateTrafficStats() {
        if (metricsUrl.isEmpty()) return
        val body = httpClient.send(
            HttpRequest.newBuilder()
                .uri(URI.create(metricsUrl))
                .timeout(Duration.ofSeconds(3))
                .GET()
                .build(),
            HttpResponse.BodyHandlers.ofString()
        ).takeIf { it.statusCode() == 200 }?.body()?.takeIf { it.isNotBlank() } ?: return

        // Inbound counters are read from stats.inbound.socks of the metrics JSON
        val socks = JSONObject(body).optJSONObject("stats")
            ?.optJSONObject("inbound")
            ?.optJSONObject("socks") ?: return

        // Missing keys read as 0.
        trafficDownload = socks.optLong("downlink", 0L)
        trafficUpload   = socks.optLong("uplink", 0L)
    }

    private fun notifyStates() {
        _vpnState.value = VpnStateDto(
            connectionState = VPNStatusDto.fromValue(connectionStatus) ?: VPNStatusDto.Invalid,
            trafficStats = VpnTrafficStatsDto(
                downloadTotal = trafficDownload,
                uploadTotal = trafficUpload
            ),
            duration = connectionTime,
            ip = ip
        )
    }

    // Unregisters the TUN adapter: the device behind the fixed alias plus every Net-class
    // device named like sing-box / sing-tun / tun2socks, removed via pnputil
    private fun removeWintunAdapter() {
        // Prints what it removed so the log can confirm the adapter is gone
        val script = buildString {
            append("\$ErrorActionPreference='SilentlyContinue';")
            append("\$ids = @();")
            // SilentlyContinue lets a missing adapter or cmdlet yield nothing rather than abort.
            // Empty ids are dropped and duplicates removed, since the alias and the name filter
            // can find the same device.
            append("\$ids += Get-NetAdapter -Name '$TUN_INTERFACE_ALIAS' -IncludeHidden | ForEach-Object { \$_.PnPDeviceID };")
            append("\$ids += Get-PnpDevice -Class Net | ")
            append("Where-Object { \$_.FriendlyName -like 'sing-box*' -or \$_.FriendlyName -like 'sing-tun*' -or \$_.FriendlyName -like 'tun2socks*' } | ")
            append("ForEach-Object { \$_.InstanceId };")
            append("\$ids | Where-Object { \$_ } | Select-Object -Unique | ForEach-Object {")
            append(" pnputil /remove-device \"\$_\" | Out-Null; Write-Output \"removed \$_ (exit \$LASTEXITCODE)\" }")
        }
        // Drain the output and cap the wait so a stalled query cannot hang teardown
        val proc = startPowerShell(script)
        val output = proc.inputStream.bufferedReader(Charsets.UTF_8).readText().trim()
        if (!proc.waitFor(15, TimeUnit.SECONDS)) proc.destroyForcibly()
        if (output.isNotEmpty()) logger.info(LogCategory.SERVICE, "wintun cleanup: $output")
    }

    // Processes of one tunnel lifetime; [stopping] mutes their exit handlers
    private class TunnelRun(val singBox: Process, val xray: Process) {
        @Volatile
        var stopping = false
    }

    private data class TunnelPorts(val socks: Int, val metrics: Int, val traffic: Int)

    companion object {
        // A gap this long between stats ticks is treated as a system sleep
        private const val RESUME_GAP_MILLIS = 30_000L

        // Interface name of the TUN adapter created by sing-box
        private const val TUN_INTERFACE_ALIAS   = "siriustun"

        // Address of the TUN adapter
        private const val TUN_ADDRESS       = "172.19.0.1"
        private const val TUN_ADDRESS_CIDR  = "172.19.0.1/30"

        // File name of the xray executable
        private const val XRAY_EXECUTABLE             = "xray.exe"
        /**
         * Matches the three fields of TunnelPorts.
         */
        private const val TUNNEL_PORTS_COUNT = 3

        // Names of the config files written into the configs dir, in write order
        private val MAIN_CONFIG_FILES = listOf(
            "01_base.json",
            "02_region.json",
            "03_dns.json"
        )
        private val SUBSCRIPTION_CONFIG_FILES = listOf("01_subscription.json")

        // Line sing-box logs once it is up
        private const val SING_BOX_READY_MARKER    = "sing-box started"

        // Windows PowerShell AppID, the fallback sender of toast notifications
        private const val POWERSHELL_APP_ID =
            "{1AC14E77-02E7-4E5D-B744-2EB1AE5198B7}" +
                    "\\WindowsPowerShell\\v1.0\\powershell.exe"

        // Processes whose traffic sing-box sends directly, outside the tunnel
        private val DIRECT_PROCESS_NAMES              = listOf(
            XRAY_EXECUTABLE
        )
    }
}
