/*
 * Collects the desktop Koin modules into the one list that startup passes to initKoin, including a
 * local module that binds the app-version config fetcher to its desktop class.
 */
package com.alletia.vpn.desktop.di

import com.alletia.shared.feature.startApp.data.datasource.AppVersionConfigFetcher
import com.alletia.vpn.core.database.di.platformDatabaseModule
import com.alletia.vpn.desktop.data.remote.DesktopAppVersionConfigFetcher
import com.alletia.vpn.desktop.di.modules.permissionsModule
import com.alletia.vpn.desktop.di.modules.vpnModule
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Aggregated desktop Koin modules.
 */

private val appVersionConfigModule = module {
    // One shared fetcher, created on first lookup.
    single<AppVersionConfigFetcher> { DesktopAppVersionConfigFetcher() }
}

val desktopModules: List<Module> = buildList {
    add(vpnModule)
    add(permissionsModule)
    add(platformDatabaseModule)
    add(appVersionConfigModule)
}
