/*
 * Keeps account settings as string entries in the app database and mirrors the token in a
 * StateFlow, so API calls read the current token on each request and observers learn of sign-in
 * and sign-out. Writes go to the database first and then to the flow. The flow is seeded from the
 * database when the object is built.
 */
package com.alletia.shared.core.data.dataSource.local

import com.alletia.vpn.core.database.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/**
 * The account settings kept in the app's store: the sign-in token, the privacy consent, the
 * chosen language and the last update version whose prompt was shown.
 */
class AccountLocalDataSource(
    private val database: AppDatabase,
) {
    private val _token = MutableStateFlow(database.getSetting(KEY_TOKEN))

    /** The bearer token of the signed-in account, or null when signed out. */
    val token: StateFlow<String?> = _token.asStateFlow()

    fun saveToken(token: String) {
        database.putSetting(KEY_TOKEN, token)
        _token.value = token
    }

    fun clearToken() {
        database.removeSetting(KEY_TOKEN)
        _token.value = null
    }

    /** Runs [action] in [scope] each time the token is cleared later on (a sign-out). */
    fun onSignOut(scope: CoroutineScope, action: () -> Unit) {
        // drop(1) skips the value the StateFlow replays on collection, so being signed out already
        // does not fire. Since StateFlow drops repeats, a second clear in a row does not fire
        // either. The collection lasts as long as scope.
        scope.launch { token.drop(1).filter { it == null }.collect { action() } }
    }

    /**
     * Only the text "true" (any case) counts; a missing entry reads as false.
     */
    fun isConsentAccepted(): Boolean = database.getSetting(KEY_CONSENT_PRIVACY).toBoolean()

    fun saveConsentAccepted() {
        database.putSetting(KEY_CONSENT_PRIVACY, true.toString())
    }

    /** The chosen language code, or null when none was chosen. */
    fun getLanguage(): String? = database.getSetting(KEY_LANGUAGE)

    fun saveLanguage(languageCode: String) {
        database.putSetting(KEY_LANGUAGE, languageCode)
    }

    fun getShownUpdatePromptVersion(): String? = database.getSetting(KEY_UPDATE_PROMPT_VERSION)

    fun saveShownUpdatePromptVersion(version: String) {
        database.putSetting(KEY_UPDATE_PROMPT_VERSION, version)
    }

    private companion object {
        const val KEY_TOKEN = "auth_token"
        const val KEY_CONSENT_PRIVACY = "consent_privacy"
        const val KEY_LANGUAGE = "language"
        const val KEY_UPDATE_PROMPT_VERSION = "app_update_prompt_version"
    }
}
