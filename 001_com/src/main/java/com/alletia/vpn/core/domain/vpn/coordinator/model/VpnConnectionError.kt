package com.alletia.vpn.core.domain.vpn.coordinator.model

/**
 * Failures the engine reports while a tunnel runs. [code] is a string-resource key, shown to the
 * user through StringProvider.
 */
enum class VpnConnectionError(val code: String) {
    /** A session refresh failed; the tunnel stays up and the refresh is retried. */
    SessionRefreshFailed("session_refresh_failed"),

    /** The node session ran out and could not be refreshed. */
    SessionExpired("session_expired"),

    /** xray or sing-box exited while the tunnel was up. */
    TunnelCrashed("tunnel_crashed"),
}
