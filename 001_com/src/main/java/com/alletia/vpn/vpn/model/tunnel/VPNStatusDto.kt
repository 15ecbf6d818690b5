/*
 * Gives the engine's status text a fixed set of three states. The reverse lookup is exact and
 * case-sensitive.
 */
package com.alletia.vpn.vpn.model.tunnel

/**
 * Tunnel status as the engine publishes it. [value] is the text form the engine keeps while
 * the tunnel runs; [fromValue] maps it back.
 */
enum class VPNStatusDto(val value: String) {
    Connected("connected"),
    Disconnected("disconnected"),
    Invalid("invalid"),
    ;

    companion object {
        /** The status whose [value] equals [value], or null for an unknown text. */
        fun fromValue(value: String): VPNStatusDto? = entries.firstOrNull { it.value == value }
    }
}
