/*
 * Sends a JSON request string to libXray through JNA and returns the native reply decoded as
 * UTF-8.
 */
package com.alletia.vpn.desktop.native.xray

import com.alletia.vpn.desktop.vpn.system.xray.appResourcesDir
import com.sun.jna.Native
import java.io.File

/**
 * JNA-backed native invoker for `libXray`.
 */
class JnaLibXrayInvoker : LibXrayInvoker {
    /**
     * Loaded on first invoke from libXray.dll in the app resources directory.
     */
    private val library: LibXrayInvokerLibrary by lazy {
        Native.load(File(appResourcesDir(), "libXray.dll").absolutePath, LibXrayInvokerLibrary::class.java)
    }

    override fun invoke(requestJson: String): String {
        val response = library.CGoInvoke(requestJson) ?: error("Empty libXray response")
        try {
            return response.getString(0, Charsets.UTF_8.name())
        } finally {
            // The native buffer is freed even when decoding throws.
            library.CGoFree(response)
        }
    }
}
