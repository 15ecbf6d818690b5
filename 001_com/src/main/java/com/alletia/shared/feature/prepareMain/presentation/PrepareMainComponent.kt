/*
 * Runs the pre-home load on request and publishes its outcome: prepare() moves the state from Idle
 * to Loading, then to Success or to the user load's own Error; close() cancels any running load
 * and resets to Idle. The scope outlives close(), so prepare() can run again afterwards.
 */
package com.alletia.shared.feature.prepareMain.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.account.presentation.UserComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Loads what the home screen needs (the user's profile, into the shared [UserComponent]) before
 * home opens.
 */
class PrepareMainComponent(
    private val userComponent: UserComponent,
) {
    /**
     * SupervisorJob keeps the scope active after children fail or are cancelled, which is what
     * lets prepare() launch again after close().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _state = MutableStateFlow<HandlePresentationState<Unit>>(HandlePresentationState.Idle)

    /** Success once home can open; Error carries the message of what failed to load. */
    val state: StateFlow<HandlePresentationState<Unit>> = _state.asStateFlow()

    fun prepare() {
        // Drops repeated calls while a load runs, e.g. a double tap; a finished Success or Error
        // still allows a retry.
        if (_state.value is HandlePresentationState.Loading) return
        _state.value = HandlePresentationState.Loading
        scope.launch {
            val user = userComponent.load()
            // load() ends in Success or Error; an error is shown as it is.
            _state.value = if (user is HandlePresentationState.Error) user else HandlePresentationState.Success(Unit)
        }
    }

    /**
     * Stops a running prepare and forgets the result, so the next prepare screen starts afresh.
     * The component stays usable.
     */
    fun close() {
        scope.coroutineContext.cancelChildren()
        _state.value = HandlePresentationState.Idle
    }
}
