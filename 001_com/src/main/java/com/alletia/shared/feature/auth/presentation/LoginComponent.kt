/*
 * Runs the first sign-in step. sendEmail checks the address with InputValidator, then asks
 * AuthRepository to mail a code. It publishes the session UUID or a localized error in
 * sendEmailResult, moving the state from Idle through Loading to Success or Error.
 * resetSendEmailResult returns the state to Idle after the screen has moved on.
 */
package com.alletia.shared.feature.auth.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.data.dataSource.network.errorMessage
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.feature.auth.data.AuthRepository
import com.alletia.vpn.core.util.validation.InputValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * First sign-in step: sends the e-mail (and an optional referral code) so the server mails a code.
 */
class LoginComponent(
    private val authRepository: AuthRepository,
    private val stringProvider: StringProvider,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _sendEmailResult = MutableStateFlow<HandlePresentationState<String>>(HandlePresentationState.Idle)

    /** Success holds the session UUID of the mailed code. */
    val sendEmailResult: StateFlow<HandlePresentationState<String>> = _sendEmailResult.asStateFlow()

    fun sendEmail(email: String, referralCode: String?) {
        // A send already running is not repeated.
        if (_sendEmailResult.value is HandlePresentationState.Loading) return
        // Loading is set before the validity check, so even a rejected address passes through
        // Loading before its Error.
        _sendEmailResult.value = HandlePresentationState.Loading
        scope.launch {
            // A malformed address is refused here, before anything is sent.
            if (!InputValidator.isValidEmail(email)) {
                // INVALID_EMAIL is a string key looked up through stringProvider, not the text
                // itself.
                _sendEmailResult.value = HandlePresentationState.Error(stringProvider.getString(INVALID_EMAIL))
                return@launch
            }
            // The referral code is passed on as given, null included.
            _sendEmailResult.value = resultOf { authRepository.sendEmail(email, referralCode) }.fold(
                onSuccess = { HandlePresentationState.Success(it) },
                onFailure = { HandlePresentationState.Error(stringProvider.errorMessage(it)) },
            )
        }
    }

    /**
     * Without this the old Success stays, and a screen that navigates on Success would act on it
     * again when it collects the state.
     */
    fun resetSendEmailResult() {
        _sendEmailResult.value = HandlePresentationState.Idle
    }

    private companion object {
        const val INVALID_EMAIL = "invalid_email"
    }
}
