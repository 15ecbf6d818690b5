/*
 * Rewrites a subscription's Xray JSON config on one parsed JSONObject, then serializes it back.
 * The steps add direct and block fallback outbounds, pass every outbound object through the
 * sanitizer, and replace all inbounds with a single loopback SOCKS inbound. They also prepend
 * exclusion routing rules and set the DNS, metrics, stats and log sections. Several methods change
 * the same baseConfig and its outbounds array. Order matters: DNS runs after the routing merge, so
 * its rules end up ahead of the exclusion rules, and those DNS rules rely on the socks and direct
 * tags set earlier.
 */
package com.alletia.vpn.desktop.vpn.engine.tunnel

import com.alletia.vpn.desktop.vpn.engine.XrayOutboundSanitizer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runtime-адаптация конфига подписки для Xray desktop-туннеля.
 *
 * Входящие inbounds заменяются локальным SOCKS-входом на `socksPort`,
 * добавляются недостающие direct/block outbounds, routing-exclusions,
 * DNS, metrics, stats и log — конфиг подписки при этом нормализуется.
 */
internal class SubscriptionConfigBuilder {

    /**
     * Throws JSONException if configJson is not a JSON object, and IllegalStateException from
     * error() when "outbounds" is missing or is not an array.
     */
    @Throws(Exception::class)
    fun build(
        configJson: String,
        socksPort: Int,
        metricsPort: Int,
        excludedDomains: List<String>,
        excludedDomainZones: List<String>,
        excludedGeoSites: List<String>,
        blockGeosites: List<String>,
        dnsServers: List<String>,
        dohUrl: String,
        logFilePath: String,
    ): String {
        val baseConfig = JSONObject(configJson)
        // This is the live array inside baseConfig, so every put on it by later helpers changes
        // the config that gets returned.
        val outbounds = baseConfig.optJSONArray("outbounds")
            ?: error("Subscription config has no outbounds")

        // Fallbacks are appended before sanitizing, so the added direct and block entries also go
        // through XrayOutboundSanitizer.
        ensureFallbackOutbounds(outbounds)
        sanitizeOutbounds(outbounds)
        // Any inbounds from the subscription are dropped; the socks tag set here is what the
        // port-53 rule in ensureDnsRouting matches.
        replaceInbounds(baseConfig, socksPort)
        mergeRoutingRules(
            baseConfig = baseConfig,
            rules = buildRoutingRulesArray(
                excludedDomains = excludedDomains,
                excludedDomainZones = excludedDomainZones,
                excludedGeoSites = excludedGeoSites,
                blockGeosites = blockGeosites,
            ),
        )
        mergeDns(baseConfig, dnsServers, dohUrl)
        mergeMetrics(baseConfig, metricsPort)
        mergeStats(baseConfig)
        mergeLog(baseConfig, logFilePath)

        return baseConfig.toString()
    }

    private fun replaceInbounds(baseConfig: JSONObject, socksPort: Int) {
        baseConfig.put("inbounds", JSONArray().put(buildSocksInbound(socksPort)))
    }

    private fun buildSocksInbound(port: Int): JSONObject = JSONObject().apply {
        put("tag", SOCKS_INBOUND_TAG)
        put("listen", "127.0.0.1")
        put("port", port)
        put("protocol", "socks")
        put(
            "settings",
            JSONObject().apply {
                put("auth", "noauth")
                put("udp", true)
                put("userLevel", 8)
            }
        )
        put(
            "sniffing",
            JSONObject().apply {
                put("enabled", true)
                put("destOverride", JSONArray().put("http").put("tls"))
                put("routeOnly", false)
            }
        )
    }

    private fun sanitizeOutbounds(outbounds: JSONArray) {
        for (index in 0 until outbounds.length()) {
            val outbound = outbounds.optJSONObject(index) ?: continue
            XrayOutboundSanitizer.sanitize(outbound)
        }
    }

    /**
     * Only the tag is checked, so an existing outbound tagged "direct" or "block" is kept whatever
     * its protocol; outbounds without a tag add "" to the set, which matches neither.
     */
    private fun ensureFallbackOutbounds(outbounds: JSONArray) {
        val existingTags = (0 until outbounds.length())
            .mapNotNull { index -> outbounds.optJSONObject(index)?.optString("tag") }
            .toSet()

        if (DIRECT_TAG !in existingTags) {
            outbounds.put(
                JSONObject().apply {
                    put("tag", DIRECT_TAG)
                    put("protocol", "freedom")
                    put(
                        "settings",
                        JSONObject().put("domainStrategy", "UseIP")
                    )
                }
            )
        }
        if (BLOCK_TAG !in existingTags) {
            outbounds.put(
                JSONObject().apply {
                    put("tag", BLOCK_TAG)
                    put("protocol", "blackhole")
                    put(
                        "settings",
                        JSONObject().put("response", JSONObject().put("type", "http"))
                    )
                }
            )
        }
    }


    private fun mergeDns(baseConfig: JSONObject, dnsServers: List<String>, dohUrl: String) {
        // Главный upstream — DoH URL, если задан, иначе первый непустой DNS-сервер.
        // Уже имеющиеся в конфиге серверы идут следом за ним.
        val primary = dohUrl.takeIf { it.isNotBlank() }
            ?: dnsServers.firstOrNull { it.isNotBlank() }
            ?: return

        // If the section is missing, a new dns object is attached to baseConfig first, so later
        // puts land in the config.
        val dns = baseConfig.optJSONObject("dns") ?: JSONObject().also { baseConfig.put("dns", it) }
        val originalServers = dns.optJSONArray("servers") ?: JSONArray()

        val servers = JSONArray()
        servers.put(
            JSONObject().apply {
                put("address", primary)
                put("skipFallback", false)
                put("tag", DEFAULT_DNS_TAG)
            }
        )
        // Existing entries are copied unchanged, whether they are plain address strings or
        // objects, after the new primary.
        for (index in 0 until originalServers.length()) {
            servers.put(originalServers.get(index))
        }
        dns.put("servers", servers)

        ensureDnsOutbound(baseConfig)
        ensureDnsRouting(baseConfig)
    }

    /**
     * Гарантируем наличие outbound с тегом dns-out (protocol=dns) — на него направляются
     * DNS-запросы правилом из [ensureDnsRouting].
     */
    private fun ensureDnsOutbound(baseConfig: JSONObject) {
        // build has already checked that outbounds exists, so this early return does not trigger
        // on that path.
        val outbounds = baseConfig.optJSONArray("outbounds") ?: return
        val alreadyExists = (0 until outbounds.length())
            .mapNotNull { index -> outbounds.optJSONObject(index) }
            .any { it.optString("tag") == DNS_OUT_TAG }
        if (alreadyExists) return
        outbounds.put(
            JSONObject().apply {
                put("tag", DNS_OUT_TAG)
                put("protocol", "dns")
            }
        )
    }

    /**
     * Добавляет в начало `routing.rules`:
     * 1. (если в конфиге ещё нет правила для порта 53 с outboundTag) порт 53 socks-входа → dns-out.
     * 2. default-dns → direct.
     */
    private fun ensureDnsRouting(baseConfig: JSONObject) {
        val routing = baseConfig.optJSONObject("routing") ?: JSONObject().also {
            baseConfig.put("routing", it)
        }
        val rules = routing.optJSONArray("rules") ?: JSONArray().also {
            routing.put("rules", it)
        }

        // optString turns a numeric 53 into "53", so both 53 and "53" count, but a list such as
        // "53,443" or a rule without outboundTag does not, and the port-53 rule is then added.
        val dnsPortAlreadyRouted = (0 until rules.length())
            .mapNotNull { idx -> rules.optJSONObject(idx) }
            .any { rule ->
                rule.optString("port") == DNS_PORT && rule.optString("outboundTag").isNotEmpty()
            }

        val newRules = JSONArray()
        if (!dnsPortAlreadyRouted) {
            newRules.put(
                JSONObject().apply {
                    put("type", "field")
                    // inboundTag совпадает с SOCKS-входом из buildSocksInbound().
                    put("inboundTag", JSONArray().put(SOCKS_INBOUND_TAG))
                    put("port", DNS_PORT)
                    put("outboundTag", DNS_OUT_TAG)
                }
            )
        }
        // Queries issued by the default-dns server carry that tag as their inbound, so this rule
        // sends them out through direct instead of the proxy; it is added on every call.
        newRules.put(
            JSONObject().apply {
                put("type", "field")
                put("inboundTag", JSONArray().put(DEFAULT_DNS_TAG))
                put("outboundTag", DIRECT_TAG)
            }
        )
        // Existing rules, including the exclusion rules merged just before, follow the DNS rules
        // and so are matched after them.
        for (index in 0 until rules.length()) {
            newRules.put(rules.get(index))
        }
        routing.put("rules", newRules)
    }

    private fun mergeMetrics(baseConfig: JSONObject, metricsPort: Int) {
        val metrics = baseConfig.optJSONObject("metrics") ?: JSONObject().also { baseConfig.put("metrics", it) }
        metrics.put("tag", "metrics")
        metrics.put("listen", "127.0.0.1:$metricsPort")
    }

    private fun mergeStats(baseConfig: JSONObject) {
        // An existing stats object is left as is; an empty one is enough to switch the section on.
        if (!baseConfig.has("stats")) {
            baseConfig.put("stats", JSONObject())
        }
        val policy = baseConfig.optJSONObject("policy") ?: JSONObject().also { baseConfig.put("policy", it) }
        // Other policy and system keys stay; only the four traffic-counter flags are forced to
        // true.
        val system = policy.optJSONObject("system") ?: JSONObject().also { policy.put("system", it) }
        system.put("statsInboundUplink", true)
        system.put("statsInboundDownlink", true)
        system.put("statsOutboundUplink", true)
        system.put("statsOutboundDownlink", true)
    }

    private fun mergeLog(baseConfig: JSONObject, logFilePath: String) {
        // Access and error logs go to the same file at debug level, replacing whatever levels and
        // paths the subscription set.
        val log = baseConfig.optJSONObject("log") ?: JSONObject().also { baseConfig.put("log", it) }
        log.put("loglevel", "debug")
        log.put("access", logFilePath)
        log.put("error", logFilePath)
    }

    private fun buildRoutingRulesArray(
        excludedDomains: List<String>,
        excludedDomainZones: List<String>,
        excludedGeoSites: List<String>,
        blockGeosites: List<String>,
    ): JSONArray {
        // Rules are built in a fixed order: domains, IP zones, direct geosites, then block
        // geosites. Because earlier rules match first, a site in both geosite lists goes direct.
        val rules = JSONArray()
        if (excludedDomains.isNotEmpty()) {
            rules.put(buildDomainRule(excludedDomains))
        }
        if (excludedDomainZones.isNotEmpty()) {
            // Each zone becomes a geoip entry, e.g. "ru" becomes "geoip:ru", routed to direct.
            rules.put(buildIpRule(excludedDomainZones))
        }
        if (excludedGeoSites.isNotEmpty()) {
            rules.put(buildGeositeRule(excludedGeoSites, DIRECT_TAG))
        }
        if (blockGeosites.isNotEmpty()) {
            rules.put(buildGeositeRule(blockGeosites, BLOCK_TAG))
        }

        return rules
    }

    private fun mergeRoutingRules(baseConfig: JSONObject, rules: JSONArray) {
        // With no exclusion rules, routing, including its domainStrategy, is left untouched.
        if (rules.length() == 0) {
            return
        }

        val routing = baseConfig.optJSONObject("routing") ?: JSONObject().also { baseConfig.put("routing", it) }
        // IPIfNonMatch is forced whenever exclusion rules exist, overriding the subscription's own
        // strategy.
        routing.put("domainStrategy", "IPIfNonMatch")
        val existingRules = routing.optJSONArray("rules") ?: JSONArray()

        val mergedRules = JSONArray()

        for (index in 0 until rules.length()) {
            mergedRules.put(rules.getJSONObject(index))
        }
        for (index in 0 until existingRules.length()) {
            // getJSONObject throws if an existing rule is not an object, which aborts build.
            mergedRules.put(existingRules.getJSONObject(index))
        }

        routing.put("rules", mergedRules)
    }

    private fun buildDomainRule(excludedDomains: List<String>): JSONObject = JSONObject().apply {
        put("type", "field")
        put("domain", JSONArray().apply { excludedDomains.forEach { put(it) } })
        put("outboundTag", DIRECT_TAG)
    }

    private fun buildIpRule(excludedDomainZones: List<String>): JSONObject = JSONObject().apply {
        put("type", "field")
        put("ip", JSONArray().apply { excludedDomainZones.forEach { put("geoip:$it") } })
        put("outboundTag", DIRECT_TAG)
    }

    /**
     * For example, ["ads"] with BLOCK_TAG gives domain ["geosite:ads"] and outboundTag "block".
     */
    private fun buildGeositeRule(geosites: List<String>, outboundTag: String): JSONObject = JSONObject().apply {
        put("type", "field")
        put("domain", JSONArray().apply { geosites.forEach { put("geosite:$it") } })
        put("outboundTag", outboundTag)
    }

    private companion object {
        private const val DIRECT_TAG = "direct"
        private const val BLOCK_TAG = "block"
        private const val DNS_OUT_TAG = "dns-out"
        private const val DEFAULT_DNS_TAG = "default-dns"
        private const val SOCKS_INBOUND_TAG = "socks"
        /**
         * Kept as a string because it is compared with optString and written as the rule's port
         * value.
         */
        private const val DNS_PORT = "53"
    }
}
