/*
 * Pure checks on raw strings that return false instead of throwing. isValid accepts any Unicode
 * letter or digit, not only Latin ones.
 */
package com.alletia.vpn.core.util.validation

/** Checks of user input made before anything is sent. */
object InputValidator {

    /**
     * matches needs the whole string to fit the pattern, so surrounding spaces fail.
     */
    private val emailRegex = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    /** A plain address: local part, "@", a domain with at least one dot and a letter TLD. */
    fun isValidEmail(email: String): Boolean = emailRegex.matches(email)

    /** A code (sign-in or referral): not empty, letters, digits, "-" and "_" only. */
    fun isValid(value: String): Boolean =
        value.isNotEmpty() && value.all { it.isLetterOrDigit() || it == '-' || it == '_' }
}
