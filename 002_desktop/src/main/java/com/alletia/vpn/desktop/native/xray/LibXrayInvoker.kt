package com.alletia.vpn.desktop.native.xray

/**
 * Boundary over the native `libXray` bridge used by desktop VPN integration.
 */
interface LibXrayInvoker {
    /**
     * Takes a JSON request and returns the native reply as text.
     */
    fun invoke(requestJson: String): String
}
