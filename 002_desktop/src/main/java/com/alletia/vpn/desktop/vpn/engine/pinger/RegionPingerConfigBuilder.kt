/*
 * Builds one xray JSON config string for the region pinger. It has a loopback SOCKS inbound with
 * UDP off, a metrics listener, and one VLESS outbound per node. A least-ping balancer and
 * observatory are added by the shared helper. build writes the top-level sections and calls
 * buildNodeOutbound once per node, and it keeps no state between calls.
 */
package com.alletia.vpn.desktop.vpn.engine.pinger

import com.alletia.shared.core.domain.model.vpn.pinger.RegionPingNode
import com.alletia.vpn.desktop.vpn.engine.putLeastPingBalancer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the config of the region pinger: one VLESS outbound per node, tagged [nodeTag], probed
 * by xray's observatory, whose results the metrics endpoint (`/debug/vars`) shows under
 * `observatory.<tag>`.
 */
class RegionPingerConfigBuilder {

    /** The tag of node [index]; the pinger looks results up under it. */
    fun nodeTag(index: Int): String = "$NODE_TAG_PREFIX$index"

    fun build(
        nodes: List<RegionPingNode>,
        inboundPort: Int,
        metricsPort: Int,
        logPath: String,
    ): String {
        val config = JSONObject()
        // Access and error logs both go to the same file.
        config.put("log", JSONObject().apply {
            put("loglevel", "warning")
            put("access", logPath)
            put("error", logPath)
        })
        config.put("metrics", JSONObject().apply {
            put("tag", METRICS_TAG)
            put("listen", "$LOOPBACK:$metricsPort")
        })
        config.put("inbounds", JSONArray().put(JSONObject().apply {
            put("tag", SOCKS_INBOUND_TAG)
            put("listen", LOOPBACK)
            put("port", inboundPort)
            put("protocol", "socks")
            put("settings", JSONObject().apply {
                put("auth", "noauth")
                put("udp", false)
            })
        }))
        config.put("outbounds", JSONArray().apply {
            // The tag index is the node's list position, so the third node gets "node2" and its
            // results map back to nodes[2]. An empty list gives an empty outbounds array.
            nodes.forEachIndexed { index, node -> put(buildNodeOutbound(node, nodeTag(index))) }
        })
        // Prefix match: the balancer and its observatory take every node outbound.
        putLeastPingBalancer(config, NODE_TAG_PREFIX, BALANCER_TAG, SOCKS_INBOUND_TAG, PROBE_INTERVAL)
        return config.toString()
    }

    /**
     * Each outbound has one vnext server with one user. Its encryption is "none", as VLESS
     * requires.
     */
    private fun buildNodeOutbound(node: RegionPingNode, tag: String): JSONObject = JSONObject().apply {
        put("tag", tag)
        put("protocol", "vless")
        put("settings", JSONObject().put("vnext", JSONArray().put(JSONObject().apply {
            put("address", node.host)
            put("port", node.port)
            put("users", JSONArray().put(JSONObject().apply {
                put("id", node.uuid)
                put("encryption", "none")
            }))
        })))
    }

    private companion object {
        const val LOOPBACK = "127.0.0.1"
        const val SOCKS_INBOUND_TAG = "socks"
        const val METRICS_TAG = "metrics"
        const val NODE_TAG_PREFIX = "node"
        const val BALANCER_TAG = "region"
        /**
         * The observatory probes every second, so latencies are fresh within a short pinging
         * window.
         */
        const val PROBE_INTERVAL = "1s"
    }
}
