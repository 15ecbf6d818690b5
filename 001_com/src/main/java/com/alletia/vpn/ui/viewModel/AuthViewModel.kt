/*
 * Thin Android ViewModel over LoginComponent that exposes its send-email result and forwards
 * sending and resetting to it.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.auth.presentation.LoginComponent

class AuthViewModel(
    private val component: LoginComponent
) : ViewModel() {

    val sendEmailResult = component.sendEmailResult

    /**
     * Omitting the referral code passes null on to the component.
     */
    fun sendEmail(email: String, referralCode: String? = null) = component.sendEmail(email, referralCode)

    fun resetSendEmailResult() = component.resetSendEmailResult()

    override fun onCleared() {
        super.onCleared()
    }
}
