/*
 * Login is allowed only with a valid email. refCode is validated only when hasRefCode is true.
 */
package com.alletia.vpn.ui.component.auth.authContent.authContentBlock

import com.alletia.vpn.core.util.validation.InputValidator

fun isLoginFormValid(email: String, hasRefCode: Boolean, refCode: String): Boolean {
    return InputValidator.isValidEmail(email) && (!hasRefCode || InputValidator.isValid(refCode))
}
