package com.alletia.vpn.desktop.native.xray

import com.sun.jna.Library
import com.sun.jna.Pointer

/**
 * Minimal JNA binding for the Xray-core native bridge.
 */
internal interface LibXrayInvokerLibrary : Library {
    /**
     * Names must match the exported symbols, and each non-null CGoInvoke result needs CGoFree.
     */
    fun CGoInvoke(requestJson: String): Pointer?
    fun CGoFree(value: Pointer)
}
