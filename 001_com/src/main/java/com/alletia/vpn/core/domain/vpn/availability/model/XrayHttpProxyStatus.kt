/*
 * Two settled states and two in-between states of the bootstrap proxy.
 */
package com.alletia.vpn.core.domain.vpn.availability.model

/**
 * Lifecycle of the bootstrap proxy that carries the project's API calls.
 */
enum class XrayHttpProxyStatus {
    Disconnected,
    Connecting,
    Connected,
    Disconnecting,
}
