/*
 * Holds the subscriptions screen's state as flows and runs its long jobs on [scope]. Every change
 * goes to the store first, and then publish() copies the store's list into the subscriptions flow.
 * So a method that changes the store must call publish(), or the screen keeps the old list. Before
 * starting, refresh and both pings claim their id in a set flow. That set shows progress and also
 * turns away a second start while one is running. Errors end up as text in importState or
 * updateErrorMessage, and successes as text in successMessage.
 */
package com.alletia.shared.feature.vlessSubscription.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.feature.vlessSubscription.data.SubscriptionFetcher
import com.alletia.shared.feature.vlessSubscription.data.VlessSubscriptionsLocalDataSource
import com.alletia.shared.feature.vlessSubscription.domain.model.NodePingRequest
import com.alletia.shared.feature.vlessSubscription.domain.model.VlessSubscription
import com.alletia.shared.feature.vlessSubscription.domain.repository.NodePinger
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The subscriptions tab: imported VLESS subscriptions with their configs, kept in
 * [VlessSubscriptionsLocalDataSource]; importing and refreshing them through [SubscriptionFetcher],
 * pinging their configs through [NodePinger], and the list's order, pins and collapsed rows.
 */
class VlessSubscriptionsComponent(
    private val store: VlessSubscriptionsLocalDataSource,
    private val fetcher: SubscriptionFetcher,
    private val nodePinger: NodePinger,
    private val stringProvider: StringProvider,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    /**
     * Starts from the store's list at construction and is not collected from the store afterwards,
     * so only publish() moves it forward.
     */
    private val _subscriptions = MutableStateFlow<HandlePresentationState<List<VlessSubscription>>>(
        HandlePresentationState.Success(store.subscriptions.value)
    )
    val subscriptions: StateFlow<HandlePresentationState<List<VlessSubscription>>> = _subscriptions.asStateFlow()

    private val _importState = MutableStateFlow<HandlePresentationState<Unit>>(HandlePresentationState.Idle)
    val importState: StateFlow<HandlePresentationState<Unit>> = _importState.asStateFlow()

    /**
     * Ids of subscriptions whose refresh is running; an id leaves the set in finally, so it also
     * leaves on failure or cancellation.
     */
    private val _refreshingIds = MutableStateFlow<Set<Long>>(emptySet())
    val refreshingIds: StateFlow<Set<Long>> = _refreshingIds.asStateFlow()

    /**
     * Subscription ids with a whole-subscription ping running, kept apart from single-config
     * pings, so pinging one config does not block pinging its subscription.
     */
    private val _pingingIds = MutableStateFlow<Set<Long>>(emptySet())
    val pingingIds: StateFlow<Set<Long>> = _pingingIds.asStateFlow()

    private val _pingingConfigIds = MutableStateFlow<Set<Long>>(emptySet())
    val pingingConfigIds: StateFlow<Set<Long>> = _pingingConfigIds.asStateFlow()

    /**
     * Read straight from the store, so it changes without publish().
     */
    val collapsedIds: StateFlow<Set<Long>> = store.collapsedIds

    private val _updateErrorMessage = MutableStateFlow<String?>(null)
    val updateErrorMessage: StateFlow<String?> = _updateErrorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    /** Fetches [url] and stores it as a subscription; a URL already stored gets its configs replaced. */
    fun import(url: String) {
        // Trimmed before both the fetch and the lookup, so ' url ' and 'url' count as the same
        // subscription.
        val subscriptionUrl = url.trim()
        // Loading is set before the coroutine starts, so the screen shows it at once.
        _importState.value = HandlePresentationState.Loading
        scope.launch {
            try {
                val fetched = fetcher.fetch(subscriptionUrl)
                val now = System.currentTimeMillis()
                // The URL is looked up only after the fetch succeeded; a failed fetch leaves the
                // store untouched.
                val existing = store.findByUrl(subscriptionUrl)
                if (existing != null) {
                    // Keeps the existing row and id instead of adding a second subscription for
                    // the same URL.
                    store.replaceConfigs(existing.id, fetched.configs, now)
                } else {
                    store.add(fetched.name, subscriptionUrl, fetched.configs, now)
                }
                publish()
                _successMessage.value = stringProvider.getString(KEY_IMPORT_SUCCESS)
                _importState.value = HandlePresentationState.Success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _importState.value = HandlePresentationState.Error(failureMessage(e))
            }
        }
    }

    /** Fetches subscription [id] again and replaces its configs. */
    fun refresh(id: Long) {
        // An unknown id is ignored. The URL is read now, so the job fetches the URL the
        // subscription had when refresh was called.
        val subscription = store.find(id) ?: return
        // Returns when a refresh of this id is already running.
        if (!markStarted(_refreshingIds, id)) return
        scope.launch {
            try {
                val fetched = fetcher.fetch(subscription.url)
                store.replaceConfigs(id, fetched.configs, System.currentTimeMillis())
                publish()
                _successMessage.value = stringProvider.getString(KEY_REFRESH_SUCCESS)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Refresh failures go to updateErrorMessage, so a failed refresh does not change
                // importState.
                _updateErrorMessage.value = failureMessage(e)
            } finally {
                _refreshingIds.update { it - id }
            }
        }
    }

    /** Pings every config of subscription [id]. */
    fun ping(id: Long) {
        // Configs are captured now, so configs added by a refresh that finishes later are not
        // pinged by this job. An unknown id does nothing.
        val configs = store.find(id)?.configs ?: return
        if (!markStarted(_pingingIds, id)) return
        scope.launch {
            try {
                pingConfigs(configs)
            } finally {
                _pingingIds.update { it - id }
            }
        }
    }

    /**
     * Pings one config, guarded by its own id in pingingConfigIds; an unknown config id does
     * nothing.
     */
    fun pingConfig(configId: Long) {
        val config = store.findConfig(configId) ?: return
        if (!markStarted(_pingingConfigIds, configId)) return
        scope.launch {
            try {
                pingConfigs(listOf(config))
            } finally {
                _pingingConfigIds.update { it - configId }
            }
        }
    }

    fun toggleCollapsed(id: Long) {
        // The new state is the opposite of whether the id is in the store's collapsed set right
        // now.
        store.setCollapsed(id, id !in store.collapsedIds.value)
        // publish() refreshes the list state too, although collapsedIds already follows the store.
        publish()
    }

    /** Stores [orderedIds] as the list's order. */
    fun reorder(orderedIds: List<Long>) {
        store.reorder(orderedIds)
        publish()
    }

    /**
     * Flips the pin from the stored value; an unknown id does nothing.
     */
    fun togglePinned(id: Long) {
        val subscription = store.find(id) ?: return
        store.setPinned(id, !subscription.isPinned)
        publish()
    }

    fun delete(id: Long) {
        store.delete(id)
        publish()
    }

    fun clearImportState() {
        _importState.value = HandlePresentationState.Idle
    }

    fun clearUpdateError() {
        _updateErrorMessage.value = null
    }

    fun clearSuccessMessage() {
        _successMessage.value = null
    }

    /**
     * Stores each config's latency, or null for a failed ping. Configs the pinger left out (no
     * outbound in their config) keep what they had; when the whole ping fails, every config counts
     * as failed.
     */
    private suspend fun pingConfigs(configs: List<VlessConfig>) {
        // With no configs there is no call to the pinger and no store write.
        if (configs.isEmpty()) return
        val requests = configs.map { NodePingRequest(configId = it.id, configJson = it.configJson) }
        // Example: for configs 1, 2 and 3, results for 1 (120 ms) and 2 (failed) give {1=120,
        // 2=null}. Config 3 is absent from the map. If the ping fails as a whole, the map is
        // {1=null, 2=null, 3=null}.
        val pings: Map<Long, Long?> = nodePinger.ping(requests).fold(
            onSuccess = { results -> results.associate { it.configId to it.latencyMs } },
            onFailure = { configs.associate { it.id to null } },
        )
        store.setPings(pings)
        publish()
    }

    /** Adds [id] to [ids]; false when it was already there (the same job is running). */
    private fun markStarted(ids: MutableStateFlow<Set<Long>>, id: Long): Boolean {
        // update may run its lambda more than once when another thread changes the set at the same
        // moment. added is overwritten on each run, so it ends with the answer from the attempt
        // that was stored.
        var added = false
        ids.update { current ->
            added = id !in current
            current + id
        }
        return added
    }

    /**
     * Example: a fetch failing with message 'timeout' gives the load-failed text, then ': ', then
     * 'timeout'. A blank or null message gives the load-failed text alone. The not-a-subscription
     * case ignores the message.
     */
    private suspend fun failureMessage(error: Throwable): String =
        if (error is SubscriptionFetcher.NotASubscriptionException) {
            stringProvider.getString(KEY_NOT_A_SUBSCRIPTION)
        } else {
            val detail = error.message?.takeIf { it.isNotBlank() }
            listOfNotNull(stringProvider.getString(KEY_LOAD_FAILED), detail).joinToString(": ")
        }

    private fun publish() {
        _subscriptions.value = HandlePresentationState.Success(store.subscriptions.value)
    }

    /**
     * Keys passed to stringProvider for the texts shown to the user.
     */
    private companion object {
        const val KEY_IMPORT_SUCCESS = "subscription_import_success"
        const val KEY_REFRESH_SUCCESS = "subscription_refresh_success"
        const val KEY_NOT_A_SUBSCRIPTION = "subscription_not_a_subscription"
        const val KEY_LOAD_FAILED = "subscription_load_failed"
    }
}
