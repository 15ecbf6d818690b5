/*
 * Builds the JSON configuration for a local bootstrap proxy: a loopback SOCKS inbound on a given
 * port, proxy outbounds taken from the payload's "bootstrap" array, and a least-ping balancer that
 * routes inbound traffic across those outbounds. build() starts from a fixed base document and
 * fills in the inbound, the log paths and a default DNS server. It then appends each payload
 * outbound with a tag of the form proxy0, proxy1 and so on, and adds an observatory and a balancer
 * that both select outbounds by the "proxy" prefix. No state is kept between calls, so one builder
 * can be reused.
 */
package com.alletia.vpn.desktop.vpn.engine.proxy

import org.json.JSONArray
import org.json.JSONObject

class BootstrapProxyConfigBuilder {

    fun build(
        bootstrapOutboundsJson: String,
        port: Int,
        dns: String,
        dohUrl: String,
        logFilePath: String
    ): String {
        // Parsing BASE_JSON on each call yields a fresh object, so the later puts into its dns,
        // outbounds and routing sections never carry over into the next build.
        val config = JSONObject(BASE_JSON)

        // inbounds
        val inbounds = JSONArray()
        inbounds.put(buildInbound(port))
        config.put("inbounds", inbounds)

        // log
        val log = buildLog(logFilePath)
        config.put("log", log)

        // dns
        val dnsConfig = config.getJSONObject("dns")
        dnsConfig.getJSONArray("servers").put(buildDefaultDnsServer(dns, dohUrl))

        // outbounds
        val outbounds = config.getJSONArray("outbounds")
        val proxyOutbounds = extractOutbounds(bootstrapOutboundsJson)
        // An empty "bootstrap" array fails here with IllegalArgumentException. A missing array or
        // malformed payload fails earlier, inside extractOutbounds, with a JSONException.
        if (proxyOutbounds.isEmpty()) throw IllegalArgumentException("Bootstrap payload contains no outbounds")
        // The index makes every tag unique; for example, the third payload entry becomes "proxy2".
        proxyOutbounds.forEachIndexed { index, outbound ->
            outbounds.put(buildOutbound(outbound, index))
        }

        // observatory
        config.put("observatory", buildObservatory())

        // routing.balancers
        val routing = config.getJSONObject("routing")
        val balancers = JSONArray()
        balancers.put(buildBalancer())
        routing.put("balancers", balancers)

        // routing.rules
        routing.getJSONArray("rules").put(buildDefaultDnsRule())
        // The balancer rule goes after the base rules, so entries such as port 53 to dns-out and
        // UDP 443 to block come before it in the list.
        routing.getJSONArray("rules").put(buildBalancerRule())

        return config.toString()
    }

    private fun buildDefaultDnsServer(dns: String, dohUrl: String): JSONObject {
        // Precedence is DoH URL, then plain DNS, then the fallback. For example, dohUrl "" and dns
        // "  " are both blank, so the address becomes 8.8.8.8.
        val address = dohUrl.takeIf { it.isNotBlank() }
            ?: dns.takeIf { it.isNotBlank() }
            ?: FALLBACK_DNS_ADDRESS
        return JSONObject().apply {
            put("address", address)
            put("skipFallback", false)
            put("tag", DEFAULT_DNS_TAG)
        }
    }

    private fun buildDefaultDnsRule(): JSONObject = JSONObject().apply {
        put("inboundTag", JSONArray().put(DEFAULT_DNS_TAG))
        put("outboundTag", "direct")
        put("type", "field")
    }

    private fun buildInbound(port: Int): JSONObject {
        // The template hard-codes port 10808 and listens on 127.0.0.1. Only the port is
        // overwritten, so the proxy stays reachable from loopback alone.
        val inbound = JSONObject(NODE_INBOUND_TEMPLATE)
        inbound.put("port", port)
        inbound.put("tag", INBOUND_TAG)

        return inbound
    }

    private fun buildLog(logFilePath: String): JSONObject {
        return JSONObject().apply {
            put("loglevel", "debug")
            put("access", logFilePath)
            put("error", logFilePath)
        }
    }

    private fun extractOutbounds(json: String): List<JSONObject> {
        val jsonObj = JSONObject(json)
        val bootstrapOutbounds = jsonObj.getJSONArray("bootstrap")
        val outbounds = mutableListOf<JSONObject>()
        for (index in 0 until bootstrapOutbounds.length()) {
            outbounds.add(bootstrapOutbounds.getJSONObject(index))
        }

        return outbounds
    }

    /**
     * Mutates the payload object in place and returns the same instance.
     */
    private fun buildOutbound(outbound: JSONObject, index: Int): JSONObject {
        val settingsTemplate = JSONObject(MAGIC_SETTINGS)
        val serverSettings = outbound.getJSONObject("settings")
        // Payload settings win on conflict: any key in serverSettings replaces the template's key,
        // and template keys the payload lacks are kept.
        val mergedSettings = mergeJson(settingsTemplate, serverSettings)
        outbound.put("settings", mergedSettings)
        outbound.put("tag", "$PROXY_TAG_PREFIX$index")

        return outbound
    }

    private fun buildObservatory(): JSONObject {
        return JSONObject().apply {
            // The "proxy" prefix matches every tag produced by buildOutbound, so all payload
            // outbounds are probed.
            put("subjectSelector", JSONArray().put(PROXY_TAG_PREFIX))
            put("probeURL", PROBE_URL)
            put("probeInterval", PROBE_INTERVAL)
            put("enableConcurrency", true)
        }
    }

    private fun buildBalancer(): JSONObject {
        return JSONObject().apply {
            put("tag", BALANCER_TAG)
            put("selector", JSONArray().put(PROXY_TAG_PREFIX))
            // leastPing chooses among the prefix-matched outbounds using the observatory's probe
            // results.
            put("strategy", JSONObject().put("type", "leastPing"))
        }
    }

    private fun buildBalancerRule(): JSONObject {
        return JSONObject().apply {
            put("inboundTag", JSONArray().put(INBOUND_TAG))
            put("balancerTag", BALANCER_TAG)
            put("type", "field")
        }
    }

    private fun mergeJson(first: JSONObject, second: JSONObject): JSONObject {
        // The copy goes through toString so the template object is left untouched. The merge is
        // shallow: a nested object from second replaces the whole value rather than being merged.
        val result = JSONObject(first.toString())
        for (key in second.keys()) {
            result.put(key, second.get(key))
        }
        return result
    }

    companion object {
        private const val TAG = "XrayHttpProxyConfigBuilder"
        private const val MAGIC_ID = "00000000-0000-0000-0000-000000000000"
        private const val INBOUND_TAG = "socks"
        private const val FALLBACK_DNS_ADDRESS = "8.8.8.8"
        private const val BASE_JSON =
            """{"dns":{"hosts":{"one.one.one.one":["1.1.1.1","1.0.0.1","2606:4700:4700::1111","2606:4700:4700::1001"],"ping.proxyhost.example": ["127.0.0.1"],"common.dot.dns.yandex.net":["77.88.8.8","77.88.8.1","2a02:6b8::feed:ff","2a02:6b8:0:1::feed:ff"],"8888.google":["2001:4860:4860::8888","2001:4860:4860::8844","8.8.8.8","8.8.4.4"]},"servers":[{"address":"$FALLBACK_DNS_ADDRESS","domains":["domain:ru","domain:common.dot.dns.yandex.net","domain:one.one.one.one","domain:8888.google","domain:dns.google"],"skipFallback":true,"tag":"domestic-dns"}],"tag":"dns-module"},"log":{"loglevel":"debug"},"outbounds":[{"protocol":"freedom","settings":{"domainStrategy":"UseIP"},"tag":"direct"},{"protocol":"blackhole","settings":{"response":{"type":"http"}},"tag":"block"},{"protocol":"dns","tag":"dns-out"}],"routing":{"domainStrategy":"AsIs","rules":[{"inboundTag":["socks"],"outboundTag":"dns-out","port":"53","type":"field"},{"network":"udp","outboundTag":"block","port":"443","type":"field"},{"domain":["domain:common.dot.dns.yandex.net","domain:one.one.one.one","domain:8888.google"],"outboundTag":"direct","type":"field"},{"inboundTag":["domestic-dns"],"outboundTag":"direct","type":"field"}]}}"""
        private const val NODE_INBOUND_TEMPLATE =
            """{"listen":"127.0.0.1","port":10808,"protocol":"socks","settings":{"auth":"noauth","udp":true,"userLevel":8},"sniffing":{"destOverride":["http","tls","fakedns"],"enabled":true,"routeOnly":false},"tag":"$INBOUND_TAG"}"""
        private const val MAGIC_SETTINGS = """{"id":"$MAGIC_ID"}"""
        private const val PROXY_TAG_PREFIX = "proxy"
        private const val BALANCER_TAG = "bootstrap"
        private const val DEFAULT_DNS_TAG = "default-dns"
        private const val PROBE_URL = "http://ping.proxyhost.example/client/ping"
        private const val PROBE_INTERVAL = "2s"
    }
}
