/*
 * Adapts ConfirmConsentComponent to an Android ViewModel: the privacy acceptance result is read
 * from the component, and accepting or resetting is delegated to it.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.confirmConsent.presentation.ConfirmConsentComponent

class ConfirmConsentViewModel(
    private val component: ConfirmConsentComponent
) : ViewModel() {

    val acceptConsentPrivacyResult = component.acceptConsentPrivacyResult



    fun resetState() = component.resetState()
    fun acceptConsentPrivacy() = component.acceptConsentPrivacy()

}
