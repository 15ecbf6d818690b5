/*
 * Registers the desktop VPN permission controller as a Koin singleton that can be found both by
 * the VPN qualifier and by the plain PermissionController type.
 */
package com.alletia.vpn.desktop.di.modules

import com.alletia.shared.core.permissions.api.PermissionController
import com.alletia.shared.core.permissions.di.qualifiers.PermissionQualifiers
import com.alletia.vpn.desktop.permissions.VpnPermissionController
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Desktop permissions module.
 */
val permissionsModule: Module = module {
    // The bind makes unqualified lookups return this same instance.
    single<PermissionController>(qualifier = PermissionQualifiers.VPN_CONTROLLER_QUALIFIER) {
        VpnPermissionController()
    } bind PermissionController::class
}
