/*
 * Adds automatic node choice to an xray JSON config. An observatory keeps measuring latency to a
 * group of outbounds, and a balancer routes one inbound to whichever of them answered fastest.
 */
package com.alletia.vpn.desktop.vpn.engine

import org.json.JSONArray
import org.json.JSONObject

/**
 * Requested through each matched outbound on every probe round to measure its latency.
 */
private const val PROBE_URL = "http://connectivitycheck.gstatic.com/generate_204"

/**
 * Puts into [config] an observatory probing every outbound whose tag starts with [selector] each
 * [probeInterval], a leastPing balancer [balancerTag] over the same outbounds, and a rule sending
 * [inboundTag]'s traffic to that balancer.
 */
internal fun putLeastPingBalancer(
    config: JSONObject,
    selector: String,
    balancerTag: String,
    inboundTag: String,
    probeInterval: String,
) {
    // put replaces any observatory already in config. The routing put below likewise drops earlier
    // balancers and rules.
    config.put("observatory", JSONObject().apply {
        put("subjectSelector", JSONArray().put(selector))
        put("probeURL", PROBE_URL)
        put("probeInterval", probeInterval)
        put("enableConcurrency", true)
    })
    // The same selector is used in both places, so the balancer chooses only among outbounds the
    // observatory is measuring.
    config.put("routing", JSONObject().apply {
        put("balancers", JSONArray().put(JSONObject().apply {
            put("tag", balancerTag)
            put("selector", JSONArray().put(selector))
            put("strategy", JSONObject().put("type", "leastPing"))
        }))
        put("rules", JSONArray().put(JSONObject().apply {
            put("type", "field")
            put("inboundTag", JSONArray().put(inboundTag))
            put("balancerTag", balancerTag)
        }))
    })
}
