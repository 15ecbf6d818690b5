/*
 * Names the Koin binding of the tunnel's permission controller, so injections can select that one.
 */
package com.alletia.shared.core.permissions.di.qualifiers

import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

/**
 * Koin qualifiers of the permission controllers.
 */
object PermissionQualifiers {
    val VPN_CONTROLLER_QUALIFIER: Qualifier = named("vpn_permission_controller")
}
