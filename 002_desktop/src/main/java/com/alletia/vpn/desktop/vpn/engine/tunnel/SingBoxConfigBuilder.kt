/*
 * Builds a sing-box JSON config string from the tunnel parameters and keeps no state. Traffic
 * entering the TUN inbound is sniffed first, and DNS is hijacked to sing-box's own DNS server.
 * Next, the process rule and then the address rule send matches to the direct outbound. Everything
 * else falls to the final SOCKS5 outbound toward xray on loopback.
 */
package com.alletia.vpn.desktop.vpn.engine.tunnel

import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the sing-box config of the tunnel: a TUN inbound that takes the system's traffic and
 * forwards it to the xray SOCKS inbound, except for the bypass addresses and the processes that
 * must go direct (xray itself, so its connections to the nodes do not loop back into the tunnel).
 */
class SingBoxConfigBuilder {

    /**
     * @param socksPort xray's SOCKS inbound on 127.0.0.1.
     * @param interfaceName name of the TUN adapter, e.g. "siriustun".
     * @param addressCidr address of the adapter, e.g. "172.19.0.1/30".
     * @param primaryDns DNS server the tunnel's DNS queries go to.
     * @param logPath file sing-box logs to.
     * @param bypassIpv4 IPv4 addresses routed direct (node endpoints, DNS servers).
     * @param directProcessNames process names routed direct.
     */
    fun build(
        socksPort: Int,
        interfaceName: String,
        addressCidr: String,
        primaryDns: String,
        logPath: String,
        bypassIpv4: Set<String>,
        directProcessNames: List<String>,
    ): String {
        val config = JSONObject()
        config.put("log", JSONObject().apply {
            put("level", "info")
            put("output", logPath)
            put("timestamp", true)
        })
        config.put("dns", JSONObject().apply {
            put("servers", JSONArray().put(JSONObject().apply {
                put("tag", DNS_SERVER_TAG)
                put("address", primaryDns)
                // The DNS servers are in the bypass list, so their queries leave directly.
                put("detour", DIRECT_TAG)
            }))
            put("final", DNS_SERVER_TAG)
            // Only IPv4 answers are returned, matching the IPv4-only bypass list.
            put("strategy", "ipv4_only")
        })
        config.put("inbounds", JSONArray().put(JSONObject().apply {
            put("type", "tun")
            put("tag", TUN_TAG)
            put("interface_name", interfaceName)
            put("address", JSONArray().put(addressCidr))
            // auto_route makes sing-box install system routes through the adapter, so traffic
            // enters the tunnel without per-app setup.
            put("auto_route", true)
            put("strict_route", true)
            put("stack", "mixed")
        }))
        config.put("outbounds", JSONArray().apply {
            put(JSONObject().apply {
                put("type", "socks")
                put("tag", PROXY_TAG)
                put("server", LOOPBACK)
                put("server_port", socksPort)
                put("version", "5")
            })
            put(JSONObject().apply {
                put("type", "direct")
                put("tag", DIRECT_TAG)
            })
        })
        config.put("route", JSONObject().apply {
            put("rules", JSONArray().apply {
                // Sniffing must come first: the hijack rule below matches on the protocol that
                // sniffing detects.
                put(JSONObject().put("action", "sniff"))
                put(JSONObject().apply {
                    put("protocol", "dns")
                    put("action", "hijack-dns")
                })
                // The process rule comes before the address rule. Empty lists add no rule at all.
                if (directProcessNames.isNotEmpty()) {
                    put(JSONObject().apply {
                        put("process_name", JSONArray().apply { directProcessNames.forEach { put(it) } })
                        put("outbound", DIRECT_TAG)
                    })
                }
                if (bypassIpv4.isNotEmpty()) {
                    put(JSONObject().apply {
                        put("ip_cidr", JSONArray().apply { bypassIpv4.forEach { put("$it/32") } })
                        put("outbound", DIRECT_TAG)
                    })
                }
            })
            // Anything not matched above goes through xray.
            put("final", PROXY_TAG)
            // Direct traffic binds to the default physical interface, so it does not re-enter the
            // TUN adapter.
            put("auto_detect_interface", true)
        })
        return config.toString()
    }

    private companion object {
        const val LOOPBACK = "127.0.0.1"
        const val TUN_TAG = "tun-in"
        const val PROXY_TAG = "proxy"
        const val DIRECT_TAG = "direct"
        const val DNS_SERVER_TAG = "primary-dns"
    }
}
