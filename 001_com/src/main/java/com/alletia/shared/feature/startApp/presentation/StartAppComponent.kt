/*
 * Drives the app start. startApp reads the stored token and consent, runs the config load and the
 * proxy start in parallel, and folds their two outcomes into one state. loadConfig publishes to
 * config and, when any JSON is available, derives appUpdateStatus from it by numeric version
 * comparison. The proxy outcome stays in startProxy, so a repeated start skips a proxy that
 * already succeeded. claimAppUpdatePrompt and appUpdateStatusOf share the stored shown-prompt
 * version, which is how a recommended update is offered once per version.
 */
package com.alletia.shared.feature.startApp.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.common.variables.Constants
import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import com.alletia.shared.core.data.dataSource.network.errorMessage
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.core.util.getAppVersion
import com.alletia.shared.feature.startApp.data.datasource.AppVersionConfigFetcher
import com.alletia.shared.feature.startApp.domain.model.AppUpdateStatus
import com.alletia.vpn.core.domain.vpn.availability.repository.VpnAvailabilityController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The app start: refreshes the remote version config, starts the bootstrap HTTP proxy that the
 * project's API calls go through, and reads the stored sign-in and consent, so the window can pick
 * its first screen.
 */
class StartAppComponent(
    private val appVersionConfigFetcher: AppVersionConfigFetcher,
    private val vpnAvailabilityController: VpnAvailabilityController,
    private val accountLocalDataSource: AccountLocalDataSource,
    private val stringProvider: StringProvider,
) {
    /**
     * The SupervisorJob keeps one failed child from cancelling the scope, so a later startApp can
     * still launch; all work runs on the IO dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Read and written only inside the synchronized startApp, so overlapping calls launch a single
     * start.
     */
    private var startJob: Job? = null

    private val _startApp = MutableStateFlow<HandlePresentationState<Unit>>(HandlePresentationState.Idle)

    /** The whole start: Success once the config is read and the proxy runs, else the first error. */
    val startApp: StateFlow<HandlePresentationState<Unit>> = _startApp.asStateFlow()

    private val _config = MutableStateFlow<HandlePresentationState<String>>(HandlePresentationState.Idle)

    /** The `app_versions` JSON in use: the fresh one, or the cached one when the refresh failed. */
    val config: StateFlow<HandlePresentationState<String>> = _config.asStateFlow()

    private val _isAuth = MutableStateFlow<Boolean?>(null)

    /** Whether a sign-in is stored; null until the start has read it. */
    val isAuth: StateFlow<Boolean?> = _isAuth.asStateFlow()

    private val _startProxy = MutableStateFlow<HandlePresentationState<Boolean>>(HandlePresentationState.Idle)
    /**
     * Outcome of the bootstrap proxy start; once it is Success, startBootstrapProxy returns it
     * without calling the controller again.
     */
    val startProxy: StateFlow<HandlePresentationState<Boolean>> = _startProxy.asStateFlow()

    private val _consentPrivacy = MutableStateFlow<Boolean?>(null)

    /** Whether the privacy consent is stored; null until the start has read it. */
    val consentPrivacy: StateFlow<Boolean?> = _consentPrivacy.asStateFlow()

    private val _appUpdateStatus = MutableStateFlow<AppUpdateStatus?>(null)

    /** Null until a config is in use. */
    val appUpdateStatus: StateFlow<AppUpdateStatus?> = _appUpdateStatus.asStateFlow()

    /**
     * Runs the start; a call while one is running does nothing. A proxy that an earlier start
     * brought up is kept running rather than started twice.
     */
    @Synchronized
    fun startApp() {
        // A finished or cancelled job is not active, so a later call starts over; startJob is null
        // only before the first call.
        if (startJob?.isActive == true) return
        startJob = scope.launch {
            _startApp.value = HandlePresentationState.Loading
            // Any non-null token counts as signed in; only null means signed out.
            _isAuth.value = accountLocalDataSource.token.value != null
            _consentPrivacy.value = accountLocalDataSource.isConsentAccepted()
            // Both async children run concurrently, and awaiting config first does not hold back
            // the proxy, which is already running.
            val config = async { loadConfig() }
            val proxy = async { startBootstrapProxy() }
            val states = listOf(config.await(), proxy.await())
            // The first Error in list order wins, so a config error is reported before a proxy
            // error. Example: config Success and proxy Error(msg) give Error(msg); two Successes
            // give Success(Unit).
            _startApp.value = states.filterIsInstance<HandlePresentationState.Error>().firstOrNull()
                ?: HandlePresentationState.Success(Unit)
        }
    }

    /**
     * Records that the prompt for [version] was shown, so a recommended update prompts once per
     * version, also across restarts. Returns false when it was already claimed.
     */
    @Synchronized
    fun claimAppUpdatePrompt(version: String): Boolean {
        // Compares with the persisted version, not the in-memory status, so a prompt claimed in an
        // earlier run is refused too.
        if (accountLocalDataSource.getShownUpdatePromptVersion() == version) return false
        accountLocalDataSource.saveShownUpdatePromptVersion(version)
        // Clears isRecommended only when the status is for this same version; a claim for another
        // version is stored but leaves the status as it is, and a null status stays null.
        _appUpdateStatus.update { status ->
            if (status != null && status.latestVersion == version) status.copy(isRecommended = false) else status
        }
        return true
    }

    private suspend fun loadConfig(): HandlePresentationState<String> {
        _config.value = HandlePresentationState.Loading
        // The Result is kept only for its exception, which supplies the message when no config
        // exists at all.
        val refresh = resultOf { appVersionConfigFetcher.refresh() }
        // A failed refresh leaves the cached value in place, and the start goes on with it.
        val activated = appVersionConfigFetcher.activated
        // activated is read whatever the refresh gave: after a success it holds the new JSON,
        // after a failure the earlier one.
        val state = if (activated != null) {
            _appUpdateStatus.value = appUpdateStatusOf(activated)
            HandlePresentationState.Success(activated)
        } else {
            // When the refresh succeeded yet nothing is activated, there is no exception, so an
            // IllegalStateException provides the message.
            HandlePresentationState.Error(
                stringProvider.errorMessage(refresh.exceptionOrNull() ?: IllegalStateException("No app_versions config")),
            )
        }
        _config.value = state
        return state
    }

    private suspend fun startBootstrapProxy(): HandlePresentationState<Boolean> {
        val current = _startProxy.value
        // A cached Success is returned so a second start does not start a second proxy; Idle or
        // Error falls through and tries again.
        if (current is HandlePresentationState.Success) return current
        _startProxy.value = HandlePresentationState.Loading
        // A failed start becomes Error with the text stringProvider.errorMessage builds for the
        // exception.
        val state = vpnAvailabilityController.startHttpProxy(Constants.BOOTSTRAP_DOMAIN).fold(
            onSuccess = { HandlePresentationState.Success(it) },
            onFailure = { HandlePresentationState.Error(stringProvider.errorMessage(it)) },
        )
        _startProxy.value = state
        return state
    }

    /**
     * Below `minVersion` the update is required; otherwise below `latestVersion` it is recommended
     * until its prompt was claimed. A missing field counts as this app's version.
     */
    private fun appUpdateStatusOf(configJson: String): AppUpdateStatus {
        val appVersion = getAppVersion()
        // Malformed JSON makes the JSONObject constructor throw JSONException.
        val config = JSONObject(configJson)
        // optString falls back to the app's own version when a key is absent, and equal versions
        // compare as 0, so a missing field raises neither flag.
        val latestVersion = config.optString(KEY_LATEST_VERSION, appVersion)
        val minVersion = config.optString(KEY_MIN_VERSION, appVersion)
        // Example: app 1.4.0 against minVersion 1.5 compares as less, so the update is required;
        // against minVersion 1.4 the missing third part counts as 0 and they are equal.
        val isRequired = compareVersions(appVersion, minVersion) < 0
        // A required update is never also recommended. Example: app 1.4.0, latest 1.6.0 and stored
        // shown version 1.5.0 give recommended; once 1.6.0 is claimed, they no longer do.
        return AppUpdateStatus(
            isRequired = isRequired,
            isRecommended = !isRequired &&
                compareVersions(appVersion, latestVersion) < 0 &&
                accountLocalDataSource.getShownUpdatePromptVersion() != latestVersion,
            latestVersion = latestVersion,
        )
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" > "1.9"); a missing part is 0. */
    private fun compareVersions(left: String, right: String): Int {
        val leftParts = versionParts(left)
        val rightParts = versionParts(right)
        // Walks the longer list and pads the shorter with zeros: "1.2" against "1.2.0" gives 0,
        // and "1.10" against "1.9" stops at the second part with 10 > 9.
        for (i in 0 until maxOf(leftParts.size, rightParts.size)) {
            val diff = leftParts.getOrElse(i) { 0 }.compareTo(rightParts.getOrElse(i) { 0 })
            if (diff != 0) return diff
        }
        return 0
    }

    /** The leading digits of each part, so "1.2.0-beta" reads as 1, 2, 0. */
    private fun versionParts(version: String): List<Int> =
        version.trim().split('.').map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }

    /**
     * The keys read from the app_versions JSON.
     */
    private companion object {
        const val KEY_LATEST_VERSION = "latestVersion"
        const val KEY_MIN_VERSION = "minVersion"
    }
}
