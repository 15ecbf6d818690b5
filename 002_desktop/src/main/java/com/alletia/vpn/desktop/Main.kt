/*
 * Starts the desktop app in order: logging, a single-instance check, Koin with the desktop
 * modules, then the Compose application.
 */
package com.alletia.vpn.desktop

import androidx.compose.ui.window.application
import com.alletia.shared.core.common.logger.configureLogger
import com.alletia.vpn.desktop.di.desktopModules
import com.alletia.vpn.desktop.singleinstance.SingleInstanceGuard
import com.alletia.vpn.di.initKoin

fun main() {
    configureLogger()

    // A second launch signals the running one and exits before starting Koin.
    if (!SingleInstanceGuard.tryAcquire()) {
        SingleInstanceGuard.signalRunningInstance()
        return
    }

    initKoin {
        modules(desktopModules)
    }

    application {
        desktopApp(::exitApplication)
    }
}
