/*
 * Holds the signed-in user's profile as one presentation state and loads it from the project API.
 * refresh starts load in the component's own scope, while load can be awaited and returns the
 * state it published. A mutex makes loads run in turn, isRefreshing is true while one runs, and a
 * sign-out reported by the account data source resets the profile to Idle.
 */
package com.alletia.shared.feature.account.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import com.alletia.shared.core.data.dataSource.network.ProjectApiRemoteDataSource
import com.alletia.shared.core.data.dataSource.network.errorMessage
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.core.domain.repository.localization.StringProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The signed-in user's profile, shared by every screen that shows it.
 */
class UserComponent(
    private val remoteDataSource: ProjectApiRemoteDataSource,
    accountLocalDataSource: AccountLocalDataSource,
    private val stringProvider: StringProvider,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Makes concurrent load calls wait in turn, so two loads never write user or isRefreshing
     * interleaved.
     */
    private val loadMutex = Mutex()

    private val _user = MutableStateFlow<HandlePresentationState<UserProfile>>(HandlePresentationState.Idle)
    val user: StateFlow<HandlePresentationState<UserProfile>> = _user.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    init {
        // A sign-out drops the old account's profile.
        accountLocalDataSource.onSignOut(scope) { _user.value = HandlePresentationState.Idle }
    }

    /**
     * Fire-and-forget; callers that need the outcome call load directly.
     */
    fun refresh() {
        scope.launch { load() }
    }

    /**
     * Loads the profile into [user] and returns the new state. A loaded profile stays shown while
     * the new one loads; loads run one at a time.
     */
    suspend fun load(): HandlePresentationState<UserProfile> = loadMutex.withLock {
        _isRefreshing.value = true
        try {
            // Only Idle or Error is replaced by Loading; a shown Success stays on screen, and
            // isRefreshing alone signals the reload.
            if (_user.value !is HandlePresentationState.Success) {
                _user.value = HandlePresentationState.Loading
            }
            val state = resultOf { remoteDataSource.getProfile() }.fold(
                onSuccess = { HandlePresentationState.Success(it) },
                onFailure = { HandlePresentationState.Error(stringProvider.errorMessage(it)) },
            )
            _user.value = state
            state
        } finally {
            // A cancelled load leaves no spinner behind.
            if (_user.value is HandlePresentationState.Loading) _user.value = HandlePresentationState.Idle
            _isRefreshing.value = false
        }
    }
}
