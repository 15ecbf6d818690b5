/*
 * Converts the engine's VpnStateDto into VpnUIState. It counts as connected only for the Connected
 * status, passes IP and traffic totals through, and formats the duration.
 */
package com.alletia.shared.core.data.mapper.vpn

import com.alletia.shared.core.domain.model.vpn.controller.VpnUIState
import com.alletia.vpn.vpn.model.tunnel.VPNStatusDto
import com.alletia.vpn.vpn.model.tunnel.VpnStateDto

/**
 * Maps the engine's snapshot to what the home screen shows. The duration (milliseconds) is split
 * into days, hours, minutes and seconds; 90 061 000 ms gives "1" day, "01":"01":"01".
 */
fun VpnStateDto.toVpnUIState(): VpnUIState {
    // Whole seconds; a negative duration shows as zero. For example, 3 725 000 ms gives 0 days and
    // "01":"02":"05".
    val totalSeconds = (duration / 1000L).coerceAtLeast(0L)
    val days = totalSeconds / SECONDS_PER_DAY
    val hours = (totalSeconds % SECONDS_PER_DAY) / 3600L
    val minutes = (totalSeconds % 3600L) / 60L
    val seconds = totalSeconds % 60L
    return VpnUIState(
        isConnected = connectionState == VPNStatusDto.Connected,
        ip = ip,
        time = VpnUIState.ConnectionTime(
            days = days.toString(),
            hours = hours.twoDigits(),
            minutes = minutes.twoDigits(),
            seconds = seconds.twoDigits(),
        ),
        traffic = VpnUIState.TrafficState(
            downloaded = trafficStats.downloadTotal,
            uploaded = trafficStats.uploadTotal,
        ),
    )
}

/**
 * Pads to at least two digits; hours, minutes and seconds stay below 100, so they are always
 * exactly two.
 */
private fun Long.twoDigits(): String = toString().padStart(2, '0')

private const val SECONDS_PER_DAY = 86_400L
