package com.alletia.vpn.localization

import com.alletia.shared.core.domain.repository.localization.StringProvider
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.allStringResources

/**
 * Реализация на Compose Multiplatform.
 */
class StringProviderImpl : StringProvider {
    override suspend fun getString(code: String): String {
        // Пытаемся найти ресурс, если нет - берём "неизвестная ошибка", а без него возвращаем пустую строку
        val resource = Res.allStringResources[code] 
            ?: Res.allStringResources[FALLBACK_CODE] 
            ?: return ""
            
        // Text is resolved for the current locale.
        return org.jetbrains.compose.resources.getString(resource)
    }

    private companion object {
        /**
         * This key must exist in the generated string resources, otherwise unknown codes resolve
         * to an empty string.
         */
        const val FALLBACK_CODE = "unknown_error"
    }
}
