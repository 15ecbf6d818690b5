/*
 * Keeps the chosen language code in a state flow seeded from local storage. changeLanguage writes
 * to storage first and then publishes the code, so observers only see a value that is already
 * saved. getLanguage reads the in-memory value.
 */
package com.alletia.shared.feature.settings.presentation

import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app's language: the stored code, which the window applies as its locale.
 */
class LanguageComponent(
    private val accountLocalDataSource: AccountLocalDataSource,
) {
    /**
     * A stored null becomes an empty string, so observers never see null.
     */
    private val _currentLanguage = MutableStateFlow(accountLocalDataSource.getLanguage().orEmpty())

    /** The chosen language code, or empty when none was chosen (the system locale is kept). */
    val currentLanguage: StateFlow<String> = _currentLanguage.asStateFlow()

    fun getLanguage(): String = _currentLanguage.value

    fun changeLanguage(languageCode: String) {
        accountLocalDataSource.saveLanguage(languageCode)
        _currentLanguage.value = languageCode
    }
}
