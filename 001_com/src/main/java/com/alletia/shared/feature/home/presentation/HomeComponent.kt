/*
 * Combines the tunnel controller, the region pinger, the permission controller and the two server
 * sources into the home screen's state. The selection is kept twice. _selectedServer holds the
 * SelectedServer value that the UI and status flows use, while selectedRegion and selectedConfig
 * keep the full objects a connect needs. Every public connect, reconnect or disconnect launches
 * into the IO scope and then waits on operationMutex, so tunnel changes never interleave.
 * connectionState is set by these operations and set to Disconnected by the init watcher when the
 * controller reports the tunnel down.
 */
package com.alletia.shared.feature.home.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.data.dataSource.network.ProjectApiException
import com.alletia.shared.core.data.dataSource.network.errorMessage
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.domain.model.vpn.controller.ConnectionType
import com.alletia.shared.core.domain.model.vpn.controller.SubscriptionConnectionRequest
import com.alletia.shared.core.domain.model.vpn.controller.VpnUIState
import com.alletia.shared.core.domain.model.vpn.coordinator.RegionPingResult
import com.alletia.shared.core.domain.model.vpn.coordinator.SelectedServer
import com.alletia.shared.core.domain.model.vpn.pinger.RegionPingNode
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.core.domain.repository.vpn.pinger.RegionPingEngine
import com.alletia.shared.core.permissions.api.PermissionController
import com.alletia.shared.core.permissions.api.model.PermissionResult
import com.alletia.shared.core.util.format.getDisplayFlag
import com.alletia.shared.core.util.format.getDisplayName
import com.alletia.shared.feature.home.data.RegionsRemoteDataSource
import com.alletia.shared.feature.home.presentation.model.HomeConnectionState
import com.alletia.shared.feature.home.presentation.model.RegionStatus
import com.alletia.shared.feature.home.presentation.model.ServerStatus
import com.alletia.shared.feature.home.presentation.model.serverStatus
import com.alletia.shared.feature.home.presentation.model.toServerStatus
import com.alletia.shared.feature.vlessSubscription.data.VlessSubscriptionsLocalDataSource
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.core.domain.vpn.controller.repository.VpnControllerRepository
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The home screen: the project's regions and their pings, the selected server (a region or a
 * subscription config), and connecting and disconnecting the tunnel.
 *
 * A connect first checks the VPN permission; a refused permission (or one that cannot be asked
 * for) becomes [permissionErrorMessage]. A region connect asks the project API for a node config
 * and session and hands them to [VpnControllerRepository.connect]; a subscription connect hands
 * the config's xray JSON to [VpnControllerRepository.connectSubscription]. Connects and
 * disconnects run one at a time.
 */
class HomeComponent(
    private val vpnControllerRepository: VpnControllerRepository,
    private val regionPingEngine: RegionPingEngine,
    private val permissionController: PermissionController,
    private val regionsRemoteDataSource: RegionsRemoteDataSource,
    private val subscriptionsStore: VlessSubscriptionsLocalDataSource,
    private val stringProvider: StringProvider,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Shared eagerly, so value always holds the controller's latest state; connectSelected reads
     * it to see whether a tunnel is up.
     */
    val vpnUIState: StateFlow<VpnUIState> =
        vpnControllerRepository.observeVpnState().stateIn(scope, SharingStarted.Eagerly, VpnUIState())

    private val _selectedServer = MutableStateFlow<SelectedServer?>(null)
    val selectedServer: StateFlow<SelectedServer?> = _selectedServer.asStateFlow()

    private val _selectedConnectionType = MutableStateFlow(ConnectionType.MAIN)
    val selectedConnectionType: StateFlow<ConnectionType> = _selectedConnectionType.asStateFlow()

    /**
     * Holds the full region list; connectRegion falls back to it when the remembered region does
     * not match the selection.
     */
    private val _regionsState =
        MutableStateFlow<HandlePresentationState<List<DNSRegion>>>(HandlePresentationState.Idle)
    val regionsState: StateFlow<HandlePresentationState<List<DNSRegion>>> = _regionsState.asStateFlow()

    /**
     * Carries the same load result as a set of unavailable nodeKeys, for the status lookup in
     * selectedServerStatus.
     */
    private val _regionsStatus =
        MutableStateFlow<HandlePresentationState<RegionStatus>>(HandlePresentationState.Idle)
    val regionsStatus: StateFlow<HandlePresentationState<RegionStatus>> = _regionsStatus.asStateFlow()

    /** NodeKeys of the regions the server marks unavailable. */
    private val _unavailableRegionsIds = MutableStateFlow<List<String>>(emptyList())
    val unavailableRegionsIds: StateFlow<List<String>> = _unavailableRegionsIds.asStateFlow()

    /** The last ping of each region, by nodeKey. */
    private val _regionPings = MutableStateFlow<Map<String, RegionPingResult>>(emptyMap())
    val regionPings: StateFlow<Map<String, RegionPingResult>> = _regionPings.asStateFlow()

    /**
     * Set by this component's own operations to Connecting, Connected, Disconnecting,
     * Disconnected, or Failed with a message.
     */
    private val _connectionState = MutableStateFlow<HomeConnectionState>(HomeConnectionState.Disconnected)
    val connectionState: StateFlow<HomeConnectionState> = _connectionState.asStateFlow()

    /** The server list can be used while no tunnel is up or being changed. */
    val isRegionSelectionVisible: StateFlow<Boolean> = _connectionState
        .map { it is HomeConnectionState.Disconnected || it is HomeConnectionState.Failed }
        .stateIn(scope, SharingStarted.Eagerly, true)

    /** The text of the tunnel's last session error; null when there is none. */
    val sessionErrorMessage: StateFlow<String?> = vpnControllerRepository.observeSessionError()
        .map { code -> code?.takeIf { it.isNotEmpty() }?.let { stringProvider.getString(it) } }
        .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Set only by ensurePermission and cleared only by clearPermissionError, so it stays until the
     * screen dismisses it.
     */
    private val _permissionErrorMessage = MutableStateFlow<String?>(null)
    val permissionErrorMessage: StateFlow<String?> = _permissionErrorMessage.asStateFlow()

    /** The selected server's status: its ping, or its availability, or its last latency. */
    val selectedServerStatus: StateFlow<ServerStatus> = combine(
        _selectedServer,
        _regionPings,
        _regionsStatus,
        subscriptionsStore.subscriptions,
    ) { server, pings, status, subscriptions ->
        when (server) {
            // Nothing selected gives Unknown. A region's status comes from its ping entry and from
            // regionsStatus through toServerStatus. A subscription config uses the lastPingMs
            // stored with it, or Unknown when the config or its ping is missing.
            null -> ServerStatus.Unknown
            is SelectedServer.Main -> pings[server.regionKey].toServerStatus(status.serverStatus(server.regionKey))
            is SelectedServer.Subscription -> subscriptions.asSequence()
                .flatMap { it.configs }
                .firstOrNull { it.id == server.configId }
                ?.lastPingMs
                ?.let { ServerStatus.Latency(it) }
                ?: ServerStatus.Unknown
        }
    }.stateIn(scope, SharingStarted.Eagerly, ServerStatus.Unknown)

    /**
     * Volatile because select runs on the caller's thread while the connect coroutines read these
     * fields on IO threads.
     */
    @Volatile
    private var selectedRegion: DNSRegion? = null

    @Volatile
    private var selectedConfig: VlessConfig? = null

    private val operationMutex = Mutex()

    init {
        // A tunnel that goes down by itself (crash, expired session) leaves the Connected state.
        scope.launch {
            // Kept inside the collector, so only a change from connected to not connected counts;
            // a first state that is down changes nothing.
            var wasConnected = false
            vpnUIState.collect { state ->
                if (state.isConnected) {
                    wasConnected = true
                } else if (wasConnected) {
                    wasConnected = false
                    // compareAndSet only moves Connected to Disconnected; a Connecting,
                    // Disconnecting or Failed state set by a running operation is left alone.
                    _connectionState.compareAndSet(HomeConnectionState.Connected, HomeConnectionState.Disconnected)
                }
            }
        }
    }

    fun loadRegions() {
        // Calls are not guarded; each one sets Loading, and the last request to finish sets the
        // states.
        _regionsState.value = HandlePresentationState.Loading
        _regionsStatus.value = HandlePresentationState.Loading
        scope.launch {
            resultOf { regionsRemoteDataSource.getRegions() }
                .onSuccess { regions ->
                    val unavailable = regions.filterNot { it.available }.map { it.nodeKey }
                    _unavailableRegionsIds.value = unavailable
                    _regionsState.value = HandlePresentationState.Success(regions)
                    _regionsStatus.value = HandlePresentationState.Success(RegionStatus(unavailable.toSet()))
                }
                .onFailure { error ->
                    val message = failureMessage(error)
                    // The same message goes to both states; API errors get their localized text,
                    // other errors their own message.
                    _regionsState.value = HandlePresentationState.Error(message)
                    _regionsStatus.value = HandlePresentationState.Error(message)
                }
        }
    }

    fun clearSessionError() {
        // Only forwards to the controller; sessionErrorMessage then follows the flow it observes.
        vpnControllerRepository.clearSessionError()
    }

    fun clearPermissionError() {
        _permissionErrorMessage.value = null
    }

    /** Measures [region] through its nodes; a ping already running for it is not started again. */
    fun pingRegion(region: DNSRegion) {
        var started = false
        // The check and the Loading mark happen in one atomic update, so of two calls at once only
        // one sees no Loading and starts a ping.
        _regionPings.update { pings ->
            started = pings[region.nodeKey] !is RegionPingResult.Loading
            pings + (region.nodeKey to RegionPingResult.Loading)
        }
        if (!started) return
        scope.launch {
            val nodes = region.nodes.map { RegionPingNode(host = it.host, port = it.port, uuid = it.uuid) }
            // A failure is stored with its message, or with the exception's text when that message
            // is null, so a later call can ping again.
            val result = regionPingEngine.ping(nodes).fold(
                onSuccess = { RegionPingResult.Success(latencyMs = it) },
                onFailure = { RegionPingResult.Failed(message = it.message ?: it.toString()) },
            )
            // Written for this key only, so pings of other regions that finish meanwhile are kept.
            _regionPings.update { it + (region.nodeKey to result) }
        }
    }

    /**
     * Selecting alone never connects or disconnects; the new server is used on the next connect.
     */
    fun selectRegion(region: DNSRegion) {
        select(region)
    }

    fun selectVlessServer(config: VlessConfig) {
        select(config)
    }

    /**
     * Selects [region] and connects to it. A tunnel that is up is replaced when another server was
     * selected or [reconnect] is true; otherwise it is left as it is.
     */
    fun selectAndConnectRegion(region: DNSRegion, reconnect: Boolean) {
        // The selection is updated at once, before the lock; the connect itself queues behind any
        // running operation.
        val changed = select(region)
        scope.launch { operationMutex.withLock { connectSelected(replace = changed || reconnect) } }
    }

    fun selectAndConnectVlessServer(config: VlessConfig, reconnect: Boolean) {
        val changed = select(config)
        scope.launch { operationMutex.withLock { connectSelected(replace = changed || reconnect) } }
    }

    fun selectConnectionType(type: ConnectionType) {
        _selectedConnectionType.value = type
    }

    /**
     * replace is false, so with a tunnel already up this does nothing.
     */
    fun connect() {
        scope.launch { operationMutex.withLock { connectSelected(replace = false) } }
    }

    fun disconnect() {
        scope.launch { operationMutex.withLock { disconnectTunnel() } }
    }

    /** Connects again to the selected server, taking down a tunnel that is up first. */
    fun reconnect() {
        scope.launch { operationMutex.withLock { connectSelected(replace = true) } }
    }

    /** Returns whether the selection changed. */
    private fun select(region: DNSRegion): Boolean {
        // Stored before the new SelectedServer is published, so a connect that sees the new
        // selection also finds the region.
        selectedRegion = region
        return setSelectedServer(
            SelectedServer.Main(
                regionKey = region.nodeKey,
                name = region.getDisplayName(),
                flag = region.getDisplayFlag(),
            )
        )
    }

    private fun select(config: VlessConfig): Boolean {
        selectedConfig = config
        return setSelectedServer(
            SelectedServer.Subscription(
                configId = config.id,
                name = config.remark,
                flag = config.icon ?: "",
            )
        )
    }

    /**
     * Compares with equals on SelectedServer; an equal value counts as unchanged, so a live tunnel
     * is kept unless reconnect is asked.
     */
    private fun setSelectedServer(server: SelectedServer): Boolean {
        val previous = _selectedServer.value
        _selectedServer.value = server
        return previous != server
    }

    /** Connects to the selected server; a tunnel that is up stays unless [replace] is true. */
    private suspend fun connectSelected(replace: Boolean) {
        // Nothing selected means nothing to do, and no state changes.
        val server = _selectedServer.value ?: return
        // Either source counts, so a tunnel the controller reports up is treated as up even when
        // connectionState says otherwise.
        val isUp = _connectionState.value is HomeConnectionState.Connected || vpnUIState.value.isConnected
        if (isUp && !replace) return
        // The permission is checked before the old tunnel is taken down, so a refusal leaves a
        // running tunnel alone.
        if (!ensurePermission()) return
        // A failed teardown leaves connectionState Failed, and no new connect is tried.
        if (isUp && !disconnectTunnel()) return

        _connectionState.value = HomeConnectionState.Connecting(stringProvider.getString(KEY_CONNECTING))
        val result = when (server) {
            is SelectedServer.Main -> connectRegion(server)
            is SelectedServer.Subscription -> connectSubscription(server)
        }
        // Example: a region connect that fails with a non-API exception with a blank message ends
        // as Failed with the connection_failed text.
        _connectionState.value = result.fold(
            onSuccess = { HomeConnectionState.Connected },
            onFailure = { HomeConnectionState.Failed(failureMessage(it)) },
        )
    }

    private suspend fun connectRegion(server: SelectedServer.Main): Result<Unit> {
        // The remembered region is used only while its nodeKey still matches; otherwise the loaded
        // list is searched, and with neither the connect fails without a request.
        val region = selectedRegion?.takeIf { it.nodeKey == server.regionKey }
            ?: (_regionsState.value as? HandlePresentationState.Success)?.data?.firstOrNull { it.nodeKey == server.regionKey }
            ?: return Result.failure(IllegalStateException("Region ${server.regionKey} is not loaded"))
        // A failed API call is returned as it is; a success goes to the controller, whose Result
        // becomes the outcome.
        return resultOf { regionsRemoteDataSource.connect(region) }
            .fold(
                onSuccess = { connection -> vpnControllerRepository.connect(connection) },
                onFailure = { Result.failure(it) },
            )
    }

    private suspend fun connectSubscription(server: SelectedServer.Subscription): Result<Unit> {
        // A refreshed subscription keeps the config under a new row id; the selected one is used then.
        val config = subscriptionsStore.findConfig(server.configId)
            ?: selectedConfig?.takeIf { it.id == server.configId }
            ?: return Result.failure(IllegalStateException("Config ${server.configId} not found"))
        // Only the config's JSON is passed; no other field of the config is used here.
        return vpnControllerRepository.connectSubscription(SubscriptionConnectionRequest(configJson = config.configJson))
    }

    /** Takes the tunnel down; false (and Failed) when that fails. */
    private suspend fun disconnectTunnel(): Boolean {
        // Sets connectionState itself, so callers only need the Boolean.
        _connectionState.value = HomeConnectionState.Disconnecting
        val result = vpnControllerRepository.disconnect()
        _connectionState.value = result.fold(
            onSuccess = { HomeConnectionState.Disconnected },
            onFailure = { HomeConnectionState.Failed(failureMessage(it)) },
        )
        return result.isSuccess
    }

    /**
     * Whether the tunnel may be started. When the permission is missing it is asked for; a
     * refusal, or a request that fails, sets [permissionErrorMessage].
     */
    private suspend fun ensurePermission(): Boolean {
        // An exception while checking counts as not granted, which leads to a request.
        val granted = try {
            permissionController.isGranted()
        } catch (e: Throwable) {
            false
        }
        if (granted) return true
        val answer = try {
            permissionController.requestPermission()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Any other failure gives null, which is not Granted and so sets the error text.
            null
        }
        if (answer == PermissionResult.Granted) return true
        _permissionErrorMessage.value = stringProvider.getString(KEY_PERMISSION_DENIED)
        return false
    }

    /**
     * API errors use the localized text for their code; any other error shows its own message, or
     * the connection_failed text when that message is null or blank.
     */
    private suspend fun failureMessage(error: Throwable): String =
        if (error is ProjectApiException) {
            stringProvider.errorMessage(error)
        } else {
            error.message?.takeIf { it.isNotBlank() } ?: stringProvider.getString(KEY_CONNECTION_FAILED)
        }

    /**
     * String keys for stringProvider, not the texts themselves.
     */
    private companion object {
        const val KEY_CONNECTING = "connection_connecting"
        const val KEY_PERMISSION_DENIED = "vpn_permission_denied"
        const val KEY_CONNECTION_FAILED = "connection_failed"
    }
}
