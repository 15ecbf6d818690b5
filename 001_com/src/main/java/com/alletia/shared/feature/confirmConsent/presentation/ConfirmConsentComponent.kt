/*
 * Records the consent locally through AccountLocalDataSource and reports the outcome as
 * acceptConsentPrivacyResult, moving from Idle to Loading to Success or Error. No server call is
 * made here, and a save that throws becomes a localized error message.
 */
package com.alletia.shared.feature.confirmConsent.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import com.alletia.shared.core.data.dataSource.network.errorMessage
import com.alletia.shared.core.data.dataSource.network.resultOf
import com.alletia.shared.core.domain.repository.localization.StringProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Stores the user's acceptance of the privacy policy and terms.
 */
class ConfirmConsentComponent(
    private val accountLocalDataSource: AccountLocalDataSource,
    private val stringProvider: StringProvider,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _acceptConsentPrivacyResult =
        MutableStateFlow<HandlePresentationState<Unit>>(HandlePresentationState.Idle)
    val acceptConsentPrivacyResult: StateFlow<HandlePresentationState<Unit>> =
        _acceptConsentPrivacyResult.asStateFlow()

    fun acceptConsentPrivacy() {
        // Repeated taps during a save are ignored.
        if (_acceptConsentPrivacyResult.value is HandlePresentationState.Loading) return
        _acceptConsentPrivacyResult.value = HandlePresentationState.Loading
        scope.launch {
            // The save runs on the IO dispatcher, so it never blocks the caller's thread.
            _acceptConsentPrivacyResult.value = resultOf { accountLocalDataSource.saveConsentAccepted() }.fold(
                onSuccess = { HandlePresentationState.Success(Unit) },
                onFailure = { HandlePresentationState.Error(stringProvider.errorMessage(it)) },
            )
        }
    }

    /**
     * Returns to Idle so a Success or Error already handled is not acted on again.
     */
    fun resetState() {
        _acceptConsentPrivacyResult.value = HandlePresentationState.Idle
    }
}
