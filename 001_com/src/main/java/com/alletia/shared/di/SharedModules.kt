package com.alletia.shared.di

import org.koin.core.module.Module

/**
 * The shared middle layer: core services, data sources and the feature components.
 */
val sharedModules: List<Module> = listOf(
    coreModule,
    accountModule,
    vpnFeaturesModule,
)
