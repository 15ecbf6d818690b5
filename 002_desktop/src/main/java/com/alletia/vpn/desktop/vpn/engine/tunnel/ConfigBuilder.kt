/*
 * Turns a region's node templates, its DNS list and the user's exclusion settings into three xray
 * JSON strings. buildFromTemplate builds the base, region and dns objects separately, then moves
 * all routing into the dns object. It removes `routing` from base and region, appends the region's
 * and the dns's rules to the base rule array, and attaches the region's balancers. The logger is
 * the only state held: it picks the log level and records one summary line per build.
 */
package com.alletia.vpn.desktop.vpn.engine.tunnel

import com.alletia.vpn.core.domain.vpn.api.model.XrayConfigBundle
import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.desktop.vpn.engine.XrayOutboundSanitizer
import com.alletia.vpn.desktop.vpn.engine.putLeastPingBalancer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the three xray configs of a region tunnel, which xray merges from one `-confdir` in
 * file order:
 * 1. base (`01_base.json`): log, the local SOCKS inbound, stats API, metrics (`/debug/vars`),
 *    the direct/block/dns outbounds and the exclusion rules;
 * 2. region (`02_region.json`): the node outbounds `proxy0…`, an observatory over them and a
 *    leastPing balancer that takes everything from the SOCKS inbound;
 * 3. dns (`03_dns.json`): xray's DNS module, whose queries also go through the balancer.
 *
 * Exclusion rules come before the balancer rule, so excluded traffic never reaches a node.
 * xray takes a top-level object such as `routing` whole from the last file that has one, so the
 * rules of all three, in this order, and the balancer are written to the last file's `routing`.
 */
class ConfigBuilder(private val logger: VpnLoggerRepository) {

    /**
     * @param xrayConfigBundle the node outbounds (templates) and DNS servers of the region.
     * @param logPath file that xray writes its access and error log to.
     * @param uuid the session's user id, set on every node outbound.
     * @param socksPort the SOCKS inbound that sing-box forwards to.
     * @param trafficPort the stats API (traffic counters) listen port.
     * @param metricsPort the metrics listen port (`/debug/vars`).
     * @param excludedDomains domains (routing links) that go direct.
     * @param excludedDomainZones domain zones (geoip country codes) that go direct.
     * @param excludedGeoSites geosite categories that go direct.
     * @param blockedGeoSites geosite categories that are blocked.
     * @return the base, region and dns configs, in that order.
     */
    fun buildFromTemplate(
        xrayConfigBundle: XrayConfigBundle,
        logPath: String,
        uuid: String,
        socksPort: Int,
        trafficPort: Int,
        metricsPort: Int,
        excludedDomains: List<String>,
        excludedDomainZones: List<String>,
        excludedGeoSites: List<String>,
        blockedGeoSites: List<String>,
    ): List<String> {
        // Base is built first because its rule array becomes the merged one, so its DNS and
        // exclusion rules stay ahead of everything else.
        val base = buildBase(
            logPath = logPath,
            socksPort = socksPort,
            trafficPort = trafficPort,
            metricsPort = metricsPort,
            excludedDomains = excludedDomains,
            excludedDomainZones = excludedDomainZones,
            excludedGeoSites = excludedGeoSites,
            blockedGeoSites = blockedGeoSites,
        )
        val region = buildRegion(xrayConfigBundle.nodeConfigs, uuid)
        val dns = buildDns(xrayConfigBundle.dnsServers)
        logger.info(
            LogCategory.CONFIG,
            "built tunnel configs: nodes=${xrayConfigBundle.nodeConfigs.size}, socks=$socksPort, " +
                "metrics=$metricsPort, api=$trafficPort, excluded domains=${excludedDomains.size}, " +
                "zones=${excludedDomainZones.size}, geosites=${excludedGeoSites.size}, blocked=${blockedGeoSites.size}",
        )
        // These casts throw if either object lacks `routing`. The base always has one, and the
        // region's must come from the balancer helper.
        val routing = base.remove("routing") as JSONObject
        val regionRouting = region.remove("routing") as JSONObject
        val rules = routing.getJSONArray("rules")
        // Rules are appended in order: base, then region, then dns. With two exclusions this gives
        // the dns-out rule, two exclusion rules, the region rule(s), and last the dns-module rule.
        regionRouting.getJSONArray("rules").forEach { rules.put(it) }
        dns.getJSONObject("routing").getJSONArray("rules").forEach { rules.put(it) }
        // Base and region now carry no `routing` key, so only the last file defines it and nothing
        // is overwritten on merge.
        dns.put("routing", routing.put("balancers", regionRouting.getJSONArray("balancers")))
        // The list order matches the file order `01_`, `02_`, `03_` that the caller relies on.
        return listOf(base.toString(), region.toString(), dns.toString())
    }

    private fun buildBase(
        logPath: String,
        socksPort: Int,
        trafficPort: Int,
        metricsPort: Int,
        excludedDomains: List<String>,
        excludedDomainZones: List<String>,
        excludedGeoSites: List<String>,
        blockedGeoSites: List<String>,
    ): JSONObject = JSONObject().apply {
        put("log", JSONObject().apply {
            // Detailed xray output only while debug logging is on.
            put("loglevel", if (logger.isDebugEnabled) "debug" else "warning")
            put("access", logPath)
            put("error", logPath)
        })
        put("api", JSONObject().apply {
            put("tag", API_TAG)
            put("listen", "$LOOPBACK:$trafficPort")
            put("services", JSONArray().put("StatsService"))
        })
        // An empty `stats` object together with the policy flags below turns on the traffic
        // counters that StatsService serves on trafficPort.
        put("stats", JSONObject())
        put("policy", JSONObject().put("system", JSONObject().apply {
            put("statsInboundUplink", true)
            put("statsInboundDownlink", true)
            put("statsOutboundUplink", true)
            put("statsOutboundDownlink", true)
        }))
        put("metrics", JSONObject().apply {
            put("tag", METRICS_TAG)
            put("listen", "$LOOPBACK:$metricsPort")
        })
        put("inbounds", JSONArray().put(buildSocksInbound(socksPort)))
        put("outbounds", JSONArray().apply {
            put(JSONObject().apply {
                put("tag", DIRECT_TAG)
                put("protocol", "freedom")
                // UseIP resolves domains through xray's DNS module before connecting directly.
                put("settings", JSONObject().put("domainStrategy", "UseIP"))
            })
            put(JSONObject().apply {
                put("tag", BLOCK_TAG)
                put("protocol", "blackhole")
                // Blocked requests get an HTTP response instead of a bare closed connection.
                put("settings", JSONObject().put("response", JSONObject().put("type", "http")))
            })
            put(JSONObject().apply {
                put("tag", DNS_OUT_TAG)
                put("protocol", "dns")
            })
        })
        put("routing", JSONObject().apply {
            // Lets the geoip rules match domain requests: the domain is resolved when no domain
            // rule matched.
            put("domainStrategy", "IPIfNonMatch")
            put("rules", JSONArray().apply {
                // Any SOCKS traffic to port 53 is sent to the dns outbound first, so queries reach
                // xray's DNS module rather than a node or the direct route.
                put(JSONObject().apply {
                    put("type", "field")
                    put("inboundTag", JSONArray().put(SOCKS_INBOUND_TAG))
                    put("port", DNS_PORT)
                    put("outboundTag", DNS_OUT_TAG)
                })
                // Each empty list adds no rule, so with no exclusions only the DNS rule is left
                // here.
                if (excludedDomains.isNotEmpty()) {
                    put(rule("domain", excludedDomains, DIRECT_TAG))
                }
                if (excludedDomainZones.isNotEmpty()) {
                    // Each zone is a geoip code, so "ru" becomes "geoip:ru".
                    put(rule("ip", excludedDomainZones.map { "geoip:$it" }, DIRECT_TAG))
                }
                if (excludedGeoSites.isNotEmpty()) {
                    // A category "x" becomes "geosite:x".
                    put(rule("domain", excludedGeoSites.map { "geosite:$it" }, DIRECT_TAG))
                }
                if (blockedGeoSites.isNotEmpty()) {
                    // xray takes the first matching rule. A category listed as both excluded and
                    // blocked therefore goes direct, since the excluded rule comes first.
                    put(rule("domain", blockedGeoSites.map { "geosite:$it" }, BLOCK_TAG))
                }
            })
        })
    }

    private fun buildSocksInbound(port: Int): JSONObject = JSONObject().apply {
        put("tag", SOCKS_INBOUND_TAG)
        // Loopback only, so the proxy is not reachable from other hosts.
        put("listen", LOOPBACK)
        put("port", port)
        put("protocol", "socks")
        put("settings", JSONObject().apply {
            put("auth", "noauth")
            // UDP is on here, unlike the pinger's inbound, so tunnelled UDP traffic can pass
            // through xray.
            put("udp", true)
            put("userLevel", 8)
        })
        put("sniffing", JSONObject().apply {
            put("enabled", true)
            // Sniffing reads the domain from HTTP and TLS. Domain rules then match even when the
            // client connected by IP. With routeOnly false, the sniffed domain also becomes the
            // connection target.
            put("destOverride", JSONArray().put("http").put("tls"))
            put("routeOnly", false)
        })
    }

    private fun buildRegion(nodeConfigs: List<String>, uuid: String): JSONObject {
        val outbounds = JSONArray()
        // Index i becomes tag "proxyi", which replaces any tag the template had.
        nodeConfigs.forEachIndexed { index, nodeConfig ->
            // A node config that is not a JSON object throws here, which fails the start.
            val outbound = JSONObject(nodeConfig)
            // Sanitizing runs before the user id is written, so the ids set below are not touched
            // by it.
            XrayOutboundSanitizer.sanitize(outbound)
            // A blank uuid leaves the template's own ids in place.
            if (uuid.isNotBlank()) applyUserId(outbound, uuid)
            outbound.put("tag", "$PROXY_TAG_PREFIX$index")
            outbounds.put(outbound)
        }
        return JSONObject().apply {
            put("outbounds", outbounds)
            // Probes every 30 seconds over every outbound whose tag starts with "proxy".
            putLeastPingBalancer(this, PROXY_TAG_PREFIX, BALANCER_TAG, SOCKS_INBOUND_TAG, PROBE_INTERVAL)
        }
    }

    /**
     * Sets the session's user id: `id` of every `vnext[].users[]` entry (VLESS/VMess), the flat
     * `settings.id`, or the `password` of every `servers[]` entry (Trojan).
     */
    private fun applyUserId(outbound: JSONObject, uuid: String) {
        // An outbound without a settings object is left unchanged.
        val settings = outbound.optJSONObject("settings") ?: return
        // Protocols match case-insensitively, and protocols other than these three are not
        // changed.
        when (outbound.optString("protocol").lowercase()) {
            "vless", "vmess" -> {
                // The flat id is written when it already exists or when there is no vnext. So
                // `{"vnext":[…]}` only has its users updated, while `{}` gets `settings.id`.
                if (settings.has("id") || !settings.has("vnext")) settings.put("id", uuid)
                val vnext = settings.optJSONArray("vnext") ?: return
                for (i in 0 until vnext.length()) {
                    // Entries that are not objects, or that have no users array, are skipped.
                    val users = vnext.optJSONObject(i)?.optJSONArray("users") ?: continue
                    for (j in 0 until users.length()) users.optJSONObject(j)?.put("id", uuid)
                }
            }
            "trojan" -> {
                val servers = settings.optJSONArray("servers") ?: return
                // For Trojan the session uuid is used as the password of every server.
                for (i in 0 until servers.length()) servers.optJSONObject(i)?.put("password", uuid)
            }
        }
    }

    private fun buildDns(dnsServers: List<String>): JSONObject = JSONObject().apply {
        // Blank entries are dropped, and if none remain the system resolver is used. For example,
        // ["", " "] gives ["localhost"].
        val servers = dnsServers.filter { it.isNotBlank() }.ifEmpty { listOf(SYSTEM_DNS) }
        put("dns", JSONObject().apply {
            put("tag", DNS_MODULE_TAG)
            put("servers", JSONArray().apply { servers.forEach { put(it) } })
            // Only IPv4 addresses are requested.
            put("queryStrategy", "UseIPv4")
        })
        // Queries made by the DNS module itself go to the balancer, so lookups also leave through
        // a node.
        put("routing", JSONObject().put("rules", JSONArray().put(JSONObject().apply {
            put("type", "field")
            put("inboundTag", JSONArray().put(DNS_MODULE_TAG))
            put("balancerTag", BALANCER_TAG)
        })))
    }

    /**
     * Builds one field rule, for example key "domain" with ["geosite:x"] routed to "direct".
     */
    private fun rule(key: String, values: List<String>, outboundTag: String): JSONObject = JSONObject().apply {
        put("type", "field")
        put(key, JSONArray().apply { values.forEach { put(it) } })
        put("outboundTag", outboundTag)
    }

    private companion object {
        const val LOOPBACK = "127.0.0.1"
        const val SOCKS_INBOUND_TAG = "socks"
        const val API_TAG = "api"
        const val METRICS_TAG = "metrics"
        const val DIRECT_TAG = "direct"
        const val BLOCK_TAG = "block"
        const val DNS_OUT_TAG = "dns-out"
        const val DNS_MODULE_TAG = "dns-module"
        const val DNS_PORT = "53"
        const val PROXY_TAG_PREFIX = "proxy"
        const val BALANCER_TAG = "region"
        const val PROBE_INTERVAL = "30s"

        // xray's name for the system resolver.
        const val SYSTEM_DNS = "localhost"
    }
}
