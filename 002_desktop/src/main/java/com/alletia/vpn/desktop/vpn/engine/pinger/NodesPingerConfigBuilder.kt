package com.alletia.vpn.desktop.vpn.engine.pinger

import com.alletia.vpn.desktop.vpn.engine.XrayOutboundSanitizer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the config of the nodes pinger: one local HTTP proxy inbound per node (the JDK client
 * that probes speaks HTTP proxy), each routed to its own node outbound.
 */
class NodesPingerConfigBuilder {

    /**
     * The proxy outbound of a subscription config: [configJson] is either a whole xray config
     * (its first outbound that is not freedom/blackhole/dns/loopback is taken) or a single
     * outbound. Null when there is none or the text is not JSON. The result is a copy.
     */
    fun extractOutbound(configJson: String): JSONObject? {
        // Any parse failure gives null instead of an exception, including text that is a JSON
        // array.
        val root = runCatching { JSONObject(configJson) }.getOrNull() ?: return null
        // If outbounds exists but holds no proxy, the elvis falls back to the root itself. A whole
        // config has no protocol of its own, so the result is then null.
        val outbound = root.optJSONArray("outbounds")?.let { outbounds ->
            (0 until outbounds.length())
                .mapNotNull { outbounds.optJSONObject(it) }
                .firstOrNull { it.isProxy() }
        } ?: root.takeIf { it.isProxy() }
        // Serialized and parsed again, so later edits never reach the parsed root.
        return outbound?.let { JSONObject(it.toString()) }
    }

    /** The addresses of the config's `dns.servers` (plain strings or `address` of objects). */
    fun extractDnsServers(configJson: String): List<String> {
        val root = runCatching { JSONObject(configJson) }.getOrNull() ?: return emptyList()
        val servers = root.optJSONObject("dns")?.optJSONArray("servers") ?: return emptyList()
        // For example, ["a", {"address": "b"}, 5, ""] gives [a, b]; numbers and blanks are
        // dropped.
        return (0 until servers.length()).mapNotNull { index ->
            when (val server = servers.opt(index)) {
                is String -> server.takeIf { it.isNotBlank() }
                is JSONObject -> server.optString("address").takeIf { it.isNotBlank() }
                else -> null
            }
        }
    }

    /**
     * Inbound `in<i>` (HTTP, 127.0.0.1:`ports[i]`) routes to outbound `node<i>` (`outbounds[i]`).
     */
    fun build(
        outbounds: List<JSONObject>,
        ports: List<Int>,
        logPath: String,
        dnsServers: List<String>,
    ): String {
        // Enforces one port per node, so a mismatch throws IllegalArgumentException before
        // anything is built.
        require(outbounds.size == ports.size) { "Each node needs one port: ${outbounds.size} nodes, ${ports.size} ports" }
        val config = JSONObject()
        // Access and error entries go to the same file.
        config.put("log", JSONObject().apply {
            put("loglevel", "warning")
            put("access", logPath)
            put("error", logPath)
        })
        // With no servers, no dns section is written at all.
        if (dnsServers.isNotEmpty()) {
            config.put("dns", JSONObject().put("servers", JSONArray().apply { dnsServers.forEach { put(it) } }))
        }

        val inbounds = JSONArray()
        val nodeOutbounds = JSONArray()
        val rules = JSONArray()
        // The index i ties together in<i>, ports[i] and node<i>. For example, two nodes give
        // inbounds in0 and in1, outbounds node0, node1 and direct, and two rules.
        outbounds.forEachIndexed { index, source ->
            val inboundTag = "$INBOUND_TAG_PREFIX$index"
            val outboundTag = "$NODE_TAG_PREFIX$index"
            inbounds.put(JSONObject().apply {
                put("tag", inboundTag)
                put("listen", LOOPBACK)
                put("port", ports[index])
                put("protocol", "http")
                put("settings", JSONObject())
            })
            // Copied, so the caller's object keeps its own tag.
            val outbound = JSONObject(source.toString())
            // The copy is what gets sanitized, so the caller's outbounds stay unchanged.
            XrayOutboundSanitizer.sanitize(outbound)
            // Any tag the node already had is overwritten, so it matches the rule below.
            outbound.put("tag", outboundTag)
            nodeOutbounds.put(outbound)
            rules.put(JSONObject().apply {
                put("type", "field")
                put("inboundTag", JSONArray().put(inboundTag))
                put("outboundTag", outboundTag)
            })
        }
        // Appended last, and no rule points at it. With an empty list it is the only outbound and
        // there are no inbounds.
        nodeOutbounds.put(JSONObject().apply {
            put("tag", DIRECT_TAG)
            put("protocol", "freedom")
        })

        config.put("inbounds", inbounds)
        config.put("outbounds", nodeOutbounds)
        config.put("routing", JSONObject().apply {
            // Matching here is on inbound tags only, so domains are left as requested.
            put("domainStrategy", "AsIs")
            put("rules", rules)
        })
        return config.toString()
    }

    private fun JSONObject.isProxy(): Boolean {
        val protocol = optString("protocol")
        // The check is case-insensitive, and a blank protocol never counts as a proxy.
        return protocol.isNotBlank() && protocol.lowercase() !in NON_PROXY_PROTOCOLS
    }

    private companion object {
        const val LOOPBACK = "127.0.0.1"
        const val INBOUND_TAG_PREFIX = "in"
        const val NODE_TAG_PREFIX = "node"
        const val DIRECT_TAG = "direct"
        val NON_PROXY_PROTOCOLS = setOf("freedom", "blackhole", "dns", "loopback")
    }
}
