/*
 * Rewrites an outbound JSON object in place, with sanitize as the only entry point. Null removal
 * runs first over the whole tree, so the port and user fixes that follow never meet JSON null
 * values.
 */
package com.alletia.vpn.desktop.vpn.engine

import org.json.JSONArray
import org.json.JSONObject

/**
 * Normalizes an xray outbound in place so that xray accepts configs written by other clients and
 * converters:
 * - keys whose value is JSON `null` are removed (at every level);
 * - ports written as text ("443") become numbers;
 * - every VLESS user gets `"encryption": "none"` when it has none, and an empty `flow` is
 *   removed (both in `vnext[].users[]` and in the flat `settings` form).
 */
object XrayOutboundSanitizer {

    fun sanitize(outbound: JSONObject) {
        removeNulls(outbound)
        // Without a settings object only the null removal applies.
        val settings = outbound.optJSONObject("settings") ?: return
        // Case-insensitive, so "VLESS" is treated the same.
        val isVless = outbound.optString("protocol").equals(VLESS, ignoreCase = true)

        fixPort(settings)
        // The flat form is recognized by an id key placed directly in settings.
        if (isVless && settings.has("id")) fixVlessUser(settings)

        forEachObject(settings.optJSONArray("vnext")) { server ->
            fixPort(server)
            if (isVless) forEachObject(server.optJSONArray("users")) { fixVlessUser(it) }
        }
        forEachObject(settings.optJSONArray("servers")) { fixPort(it) }
    }

    private fun fixVlessUser(user: JSONObject) {
        // optString gives "" for a missing key, so a missing encryption and a blank one both
        // become "none".
        if (user.optString("encryption").isBlank()) user.put("encryption", "none")
        if (user.has("flow") && user.optString("flow").isBlank()) user.remove("flow")
    }

    /** A numeric text port becomes a number; anything else is left as it is. */
    private fun fixPort(target: JSONObject) {
        val port = target.opt("port") as? String ?: return
        // For example, " 443 " becomes 443 and "443a" stays text. A port that is already a number
        // is not a String, so the method returns before this line.
        port.trim().toIntOrNull()?.let { target.put("port", it) }
    }

    private fun removeNulls(value: Any?) {
        when (value) {
            is JSONObject -> {
                // The keys are copied to a list first because removing entries from the live key
                // set while iterating it would throw.
                value.keySet().toList().forEach { key ->
                    if (value.isNull(key)) value.remove(key) else removeNulls(value.opt(key))
                }
            }
            is JSONArray -> for (index in 0 until value.length()) removeNulls(value.opt(index))
        }
    }

    private inline fun forEachObject(array: JSONArray?, action: (JSONObject) -> Unit) {
        if (array == null) return
        // Elements that are not objects are skipped.
        for (index in 0 until array.length()) array.optJSONObject(index)?.let(action)
    }

    private const val VLESS = "vless"
}
