/*
 * Drives the code-entry step of sign-in: validateCode calls AuthRepository.signIn on an IO scope
 * and turns the outcome into validateResult. One server error code is routed to a separate
 * deviceLimitExceeded flag instead of an Error state, and dismissDeviceLimitDialog clears that
 * flag. A sign-out reported by the account data source resets validateResult to Idle.
 */
package com.alletia.shared.feature.auth.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import com.alletia.shared.core.data.dataSource.network.ProjectApiException
import com.alletia.shared.core.data.dataSource.network.errorMessage
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.feature.auth.data.AuthRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Second sign-in step: checks the mailed code and, when it is right, stores the sign-in.
 */
class CodeComponent(
    private val authRepository: AuthRepository,
    accountLocalDataSource: AccountLocalDataSource,
    private val stringProvider: StringProvider,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _validateResult = MutableStateFlow<HandlePresentationState<Boolean>>(HandlePresentationState.Idle)

    /** Success once the sign-in is stored. */
    val validateResult: StateFlow<HandlePresentationState<Boolean>> = _validateResult.asStateFlow()

    private val _deviceLimitExceeded = MutableStateFlow(false)

    /** True when the server refused the sign-in because the account has reached its device limit. */
    val deviceLimitExceeded: StateFlow<Boolean> = _deviceLimitExceeded.asStateFlow()

    init {
        // A sign-out ends the signed-in state, so the next code screen starts from Idle instead of
        // acting on the old Success.
        accountLocalDataSource.onSignOut(scope) { _validateResult.value = HandlePresentationState.Idle }
    }

    fun validateCode(sessionUuid: String, code: String) {
        // A validation already running is not started again.
        if (_validateResult.value is HandlePresentationState.Loading) return
        _validateResult.value = HandlePresentationState.Loading
        scope.launch {
            val result = resultOf { authRepository.signIn(sessionUuid, code) }
            val error = result.exceptionOrNull()
            _validateResult.value = when {
                error == null -> HandlePresentationState.Success(true)
                // The device-limit dialog shows instead of a snackbar.
                error is ProjectApiException && error.code == DEVICE_LIMIT_EXCEEDED -> {
                    _deviceLimitExceeded.value = true
                    // Idle replaces Loading, so the code can be submitted again once the dialog is
                    // dismissed.
                    HandlePresentationState.Idle
                }

                else -> HandlePresentationState.Error(stringProvider.errorMessage(error))
            }
        }
    }

    /**
     * Only clears the flag; validateResult is already Idle from the device-limit branch.
     */
    fun dismissDeviceLimitDialog() {
        _deviceLimitExceeded.value = false
    }

    private companion object {
        /**
         * Compared with ProjectApiException.code by string equality, so it must match the server's
         * code exactly.
         */
        const val DEVICE_LIMIT_EXCEEDED = "device_limit_exceeded"
    }
}
