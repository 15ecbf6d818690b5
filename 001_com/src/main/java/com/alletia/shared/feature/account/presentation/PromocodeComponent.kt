/*
 * Sends a promo code to the project API and exposes the outcome as a presentation state for the
 * screen. sendPromocode sets Loading and runs the request on an IO scope. It then replaces Loading
 * with Success, holding the server's message, or with Error, holding a localized text; clearState
 * returns the state to Idle.
 */
package com.alletia.shared.feature.account.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.data.dataSource.network.ProjectApiRemoteDataSource
import com.alletia.shared.core.data.dataSource.network.errorMessage
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.feature.account.domain.model.SendPromocodeResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Redeems a promo code with the server.
 */
class PromocodeComponent(
    private val remoteDataSource: ProjectApiRemoteDataSource,
    private val stringProvider: StringProvider,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _sendPromocodeResult =
        MutableStateFlow<HandlePresentationState<SendPromocodeResult>>(HandlePresentationState.Idle)
    val sendPromocodeResult: StateFlow<HandlePresentationState<SendPromocodeResult>> =
        _sendPromocodeResult.asStateFlow()

    /** The code goes to the server as typed; the server decides whether it is valid. */
    fun sendPromocode(promocode: String) {
        // A second tap while a request is running is dropped, so the same code is never sent twice
        // in parallel.
        if (_sendPromocodeResult.value is HandlePresentationState.Loading) return
        _sendPromocodeResult.value = HandlePresentationState.Loading
        scope.launch {
            _sendPromocodeResult.value = resultOf { remoteDataSource.sendPromocode(promocode) }.fold(
                onSuccess = { HandlePresentationState.Success(SendPromocodeResult(message = it)) },
                onFailure = { HandlePresentationState.Error(stringProvider.errorMessage(it)) },
            )
        }
    }

    /**
     * Returns to Idle after the screen has handled the result, so a message bound to Success or
     * Error is not shown again when the screen collects the state anew.
     */
    fun clearState() {
        _sendPromocodeResult.value = HandlePresentationState.Idle
    }
}
