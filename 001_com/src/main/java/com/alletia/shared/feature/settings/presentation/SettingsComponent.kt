package com.alletia.shared.feature.settings.presentation

import com.alletia.shared.feature.auth.data.AuthRepository

/**
 * Sign-out from Settings.
 */
class SettingsComponent(
    private val authRepository: AuthRepository,
) {
    /** Ends the session on the server and forgets the sign-in; false when that failed. */
    suspend fun logout(): Boolean = authRepository.logout()
}
