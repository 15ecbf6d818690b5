package com.alletia.shared.core.domain.repository.localization

/**
 * Looks up a localized text by its string-resource key, e.g. an error code the server sends.
 */
interface StringProvider {
    /**
     * The text of [code] in the current locale; the `unknown_error` text when there is no such
     * key, or an empty string when that key is missing too.
     */
    suspend fun getString(code: String): String
}
