package com.alletia.vpn.desktop.vpn.engine.tunnel

import org.json.JSONArray
import org.json.JSONObject

object ConfigsHostsExtractor {

    /**
     * Collects endpoint hosts from the given config JSONs and splits them into IP literals and
     * non-IP hosts.
     *
     * @param extraEndpoints `host` / `host:port` entries that are not part of the config JSONs.
     */
    fun extract(configJsons: List<String>, extraEndpoints: List<String> = emptyList()): Endpoints {
        // Insertion-ordered sets keep the first-seen order and drop duplicate entries across
        // configs.
        val raw = linkedSetOf<String>()
        // Configs that are not a JSON object are skipped silently, so one bad config does not
        // discard the rest.
        configJsons.forEach { json ->
            val root = runCatching { JSONObject(json) }.getOrNull() ?: return@forEach
            walk(key = null, value = root, sink = raw)
        }
        // Extra endpoints go through the same host extraction and filtering as config values.
        raw.addAll(extraEndpoints)

        val ips = linkedSetOf<String>()
        val hosts = linkedSetOf<String>()
        raw.forEach { candidate ->
            val host = extractHost(candidate)?.lowercase() ?: return@forEach
            if (host in PSEUDO_ADDRESSES) return@forEach
            if (isIpLiteral(host)) ips.add(host) else hosts.add(host)
        }
        return Endpoints(ips = ips, hosts = hosts)
    }

    /**
     * Returns the host part of a URL, `user@host:port` or bare address, without IPv6 brackets;
     * null when nothing usable is left.
     */
    fun extractHost(input: String): String? {
        val s = input.trim()
        if (s.isEmpty()) return null
        val body = SCHEME_REGEX.replaceFirst(s, "")
        // Bare IPv6 literal (::1 / dead::beef): return as-is. The plain host regex would cut it
        // at the first colon. A leading '[' or a path means a URL, and must fall through so
        // `[::1]:443/path` still resolves to ::1.
        if (!body.startsWith("[") && '/' !in body && body.count { it == ':' } >= 2) return body
        val match = HOST_REGEX.find(s) ?: return null
        val host = match.groupValues[1].removePrefix("[").removeSuffix("]")
        return host.ifBlank { null }
    }

    /**
     * Any colon means IPv6 here, because extractHost has already stripped ports from hostnames and
     * IPv4 addresses.
     */
    fun isIpLiteral(host: String): Boolean = isIpv4(host) || ':' in host

    fun isIpv4(host: String): Boolean {
        if (!IPV4_REGEX.matches(host)) return false
        return host.split('.').all { (it.toIntOrNull() ?: -1) in 0..255 }
    }

    private fun walk(key: String?, value: Any?, sink: MutableSet<String>) {
        when (value) {
            is JSONObject -> {
                // A `hosts` DNS map is the object itself; its values are endpoints.
                if (key?.lowercase() == HOSTS_KEY) {
                    // Only the values are endpoints; the map's keys are the names being overridden
                    // and are not collected.
                    collectHostsMap(value, sink)
                    return
                }
                val keys = value.keys()
                while (keys.hasNext()) {
                    val childKey = keys.next()
                    walk(childKey, value.opt(childKey), sink)
                }
            }
            is JSONArray -> {
                // Elements inherit the array's key, so "servers": ["a", "b"] collects both
                // strings.
                repeat(value.length()) { walk(key, value.opt(it), sink) }
            }
            is String -> {
                // Only string values count; numbers or other types under these keys are ignored.
                if (key != null && key.lowercase() in ENDPOINT_KEYS) {
                    sink.add(value)
                }
            }
            else -> Unit
        }
    }

    private fun collectHostsMap(hosts: JSONObject, sink: MutableSet<String>) {
        val keys = hosts.keys()
        while (keys.hasNext()) {
            when (val mapped = hosts.opt(keys.next())) {
                is String -> sink.add(mapped)
                is JSONArray -> repeat(mapped.length()) { idx ->
                    (mapped.opt(idx) as? String)?.let(sink::add)
                }
            }
        }
    }

    data class Endpoints(
        val ips: Set<String>,
        val hosts: Set<String>,
    )

    private val ENDPOINT_KEYS = setOf("address", "server", "servers")
    private const val HOSTS_KEY = "hosts"
    private val PSEUDO_ADDRESSES = setOf("localhost", "fakedns", "local", "dhcp")
    private val HOST_REGEX = Regex("""^(?:[a-zA-Z][a-zA-Z\d+\-.]*://)?(?:[^@/\s]+@)?(\[[0-9a-fA-F:]+]|[^/:?#\s]+)""")
    private val SCHEME_REGEX = Regex("""^[a-zA-Z][a-zA-Z\d+\-.]*://""")
    private val IPV4_REGEX = Regex("""^(\d{1,3}\.){3}\d{1,3}$""")
}
