/*
 * Wraps CodeComponent in an Android ViewModel, exposing its validation result and device-limit
 * flag and forwarding code validation and dialog dismissal to it.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.auth.presentation.CodeComponent

class CodeViewModel(
    private val component: CodeComponent
) : ViewModel() {

    val validateResult = component.validateResult
    val deviceLimitExceeded = component.deviceLimitExceeded

    fun validateCode(sessionUuid: String, code: String) = component.validateCode(sessionUuid, code)

    fun dismissDeviceLimitDialog() = component.dismissDeviceLimitDialog()

    override fun onCleared() {
        super.onCleared()
    }
}
