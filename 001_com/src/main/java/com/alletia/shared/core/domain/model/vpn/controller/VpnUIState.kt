package com.alletia.shared.core.domain.model.vpn.controller

/**
 * The tunnel as the home screen shows it.
 *
 * @property isConnected true while the tunnel is up.
 * @property ip the node IP; empty when there is none (subscription mode or disconnected).
 * @property time the time connected, split for display.
 * @property traffic byte totals of the tunnel.
 */
data class VpnUIState(
    val isConnected: Boolean = false,
    val ip: String = "",
    val time: ConnectionTime = ConnectionTime(),
    val traffic: TrafficState = TrafficState(),
) {
    /**
     * Days as a plain number ("0", "12"); hours, minutes and seconds two digits each ("05").
     */
    data class ConnectionTime(
        val days: String = "0",
        val hours: String = "00",
        val minutes: String = "00",
        val seconds: String = "00",
    )

    /** Bytes received ([downloaded]) and sent ([uploaded]). */
    data class TrafficState(
        val downloaded: Long = 0L,
        val uploaded: Long = 0L,
    )
}
