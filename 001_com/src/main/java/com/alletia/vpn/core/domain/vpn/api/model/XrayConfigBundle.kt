/*
 * Carries one region's proxy outbounds and DNS server addresses for the tunnel. fromXrayConfig
 * fills it from a full xray config by keeping only proxy outbounds and flattening the DNS server
 * list to address strings.
 */
package com.alletia.vpn.core.domain.vpn.api.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * The node part of a tunnel config, as the server gives it for one region.
 *
 * @property nodeConfigs one xray outbound (JSON object text) per node; the tunnel balances over
 * them. Their user id is set to the session uuid when the configs are built.
 * @property dnsServers DNS server addresses for xray's DNS module; empty means the system resolver.
 */
data class XrayConfigBundle(
    val nodeConfigs: List<String>,
    val dnsServers: List<String> = emptyList(),
) {
    companion object {
        /**
         * Takes the proxy outbounds and the DNS servers of a whole xray config (the `xrayConfig`
         * object of a region connect). `freedom`, `blackhole`, `dns` and `loopback` outbounds are
         * left out, since the tunnel config brings its own.
         */
        fun fromXrayConfig(xrayConfigJson: String): XrayConfigBundle {
            // JSONObject throws JSONException on text that is not a JSON object, and nothing here
            // catches it.
            val root = JSONObject(xrayConfigJson)
            val outbounds = root.optJSONArray("outbounds") ?: JSONArray()
            // Non-object array entries drop out, and optString gives "" for a missing protocol, so
            // such outbounds are kept. For example, vless, freedom and blackhole outbounds yield
            // one config.
            val nodes = (0 until outbounds.length())
                .mapNotNull { outbounds.optJSONObject(it) }
                .filter { it.optString("protocol") !in NON_PROXY_PROTOCOLS }
                .map { it.toString() }
            val servers = root.optJSONObject("dns")?.optJSONArray("servers") ?: JSONArray()
            val dns = (0 until servers.length()).mapNotNull { index ->
                when (val server = servers.opt(index)) {
                    is String -> server
                    is JSONObject -> server.optString("address").ifBlank { null }
                    else -> null
                }
            }
            return XrayConfigBundle(nodeConfigs = nodes, dnsServers = dns)
        }

        private val NON_PROXY_PROTOCOLS = setOf("freedom", "blackhole", "dns", "loopback")
    }
}
