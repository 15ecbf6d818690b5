/*
 * Android ViewModel over LanguageComponent that exposes the current language and forwards reading
 * and changing it.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.settings.presentation.LanguageComponent

class LanguageViewModel(
    private val component: LanguageComponent
) : ViewModel() {
    
    val currentLanguage = component.currentLanguage
    
    /**
     * Returns the component's value directly rather than going through currentLanguage.
     */
    fun getLanguage(): String =
        component.getLanguage()
    
    fun changeLanguage(languageCode: String) = component.changeLanguage(languageCode)
}
