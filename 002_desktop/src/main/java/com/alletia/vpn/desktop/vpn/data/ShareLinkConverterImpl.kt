/*
 * Converts one share link into outbound JSON by sending a JSON request to the native invoker and
 * reading its reply. toOutboundJson builds the request, passes it to the invoker, then hands the
 * reply string to unwrap.
 */
package com.alletia.vpn.desktop.vpn.data

import com.alletia.shared.feature.vlessSubscription.domain.repository.ShareLinkConverter
import com.alletia.vpn.desktop.native.xray.JnaLibXrayInvoker
import com.alletia.vpn.desktop.native.xray.LibXrayInvoker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * JVM implementation of the [ShareLinkConverter]: sends the request envelope to libXray through
 * the [LibXrayInvoker] (JNA by default) and unwraps the `{success, data, error}` response.
 * The call and JSON handling run on [Dispatchers.IO].
 */
class ShareLinkConverterImpl(
    private val invoker: LibXrayInvoker = JnaLibXrayInvoker(),
) : ShareLinkConverter {

    /**
     * runCatching turns every thrown error into a failed Result: invoker errors, unparsable
     * replies and the rejections in unwrap.
     */
    override suspend fun toOutboundJson(link: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            // The link goes in as payload.text, next to apiVersion 1 and the convert method name.
            val request = JSONObject()
                .put("apiVersion", API_VERSION)
                .put("method", CONVERT_METHOD)
                .put("payload", JSONObject().put("text", link))
            unwrap(invoker.invoke(request.toString()))
        }
    }

    private fun unwrap(response: String): String {
        val root = JSONObject(response)
        // optBoolean gives false when "success" is missing or not a boolean, so such replies are
        // treated as errors.
        if (!root.optBoolean("success")) {
            throw IllegalStateException(root.optString("error", "Unknown libXray error"))
        }
        // An object in data is serialized back to a string and a non-blank string is returned as
        // it is. A blank string, a missing value or any other type fails.
        return when (val data = root.opt("data")) {
            is JSONObject -> data.toString()
            is String -> data.ifBlank { throw IllegalStateException("libXray returned no outbound") }
            else -> throw IllegalStateException("libXray returned no outbound")
        }
    }

    private companion object {
        const val API_VERSION = 1
        const val CONVERT_METHOD = "convertShareLinksToXrayJson"
    }
}
