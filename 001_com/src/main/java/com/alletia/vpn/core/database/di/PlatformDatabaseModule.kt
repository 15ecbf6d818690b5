/*
 * Registers one Koin singleton AppDatabase on app.db in the app data directory, created on first
 * injection.
 */
package com.alletia.vpn.core.database.di

import com.alletia.shared.core.util.appDataDir
import com.alletia.vpn.core.database.AppDatabase
import java.io.File
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Provides the app's one SQLite store under [appDataDir].
 */
val platformDatabaseModule: Module = module {
    single { AppDatabase(File(appDataDir(), "app.db")) }
}
