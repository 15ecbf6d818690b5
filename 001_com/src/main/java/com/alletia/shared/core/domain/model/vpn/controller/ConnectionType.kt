/*
 * Picks the connection source: the project's regions or an imported subscription.
 */
package com.alletia.shared.core.domain.model.vpn.controller

/**
 * What the home screen connects through: the project's regions, or an imported VLESS subscription.
 */
enum class ConnectionType {
    MAIN,
    SUBSCRIPTION,
}
