package com.alletia.vpn.di

import com.alletia.shared.di.sharedModules
import com.alletia.vpn.localization.di.localizationModule
import com.alletia.vpn.ui.di.uiModule
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext

/**
 * Инициализирует Koin с общими модулями, модулем локализации и UI модулем.
 *
 * @param config Опциональный колбэк конфигурации, вызывается до подключения модулей
 */
fun initKoin(config: (KoinApplication.() -> Unit)? = null) {
    val allModules = buildList {
        addAll(sharedModules)
        add(localizationModule)
        add(uiModule)
    }
    // A second call throws, since the global context can only be started once.
    GlobalContext.startKoin {
        // Runs before modules(), so any settings it makes apply while the modules load.
        config?.invoke(this)
        modules(allModules)
    }
}
