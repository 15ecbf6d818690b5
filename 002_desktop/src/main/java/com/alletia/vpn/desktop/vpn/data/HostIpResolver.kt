package com.alletia.vpn.desktop.vpn.data

import com.alletia.vpn.core.domain.vpn.logger.model.LogCategory
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.desktop.vpn.engine.tunnel.ConfigsHostsExtractor
import java.net.Inet4Address
import java.net.InetAddress
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.xbill.DNS.ARecord
import org.xbill.DNS.DohResolver
import org.xbill.DNS.Lookup
import org.xbill.DNS.Name
import org.xbill.DNS.Resolver
import org.xbill.DNS.SimpleResolver
import org.xbill.DNS.Type

/**
 * Resolves hostnames to IPv4 addresses through the configured DNS servers,
 * not the OS resolver.
 *
 * If no configured DNS server answers, falls back to the OS resolver. Hosts that
 * can't be resolved are skipped (never fatal).
 */
class HostIpResolver(private val logger: VpnLoggerRepository) {

    /**
     * Resolves each host concurrently. All of a host's IPv4 A records are kept,
     * not just the first. Order across records is irrelevant — the result is a set.
     */
    suspend fun resolveAllIpv4(hosts: Set<String>, dnsServers: List<String>): Set<String> {
        if (hosts.isEmpty()) return emptySet()
        val resolvers = buildResolvers(dnsServers)
        val perHost = coroutineScope {
            // resolveOne turns lookup failures into empty lists, so one bad host cannot make
            // awaitAll cancel the others.
            hosts.map { host -> async(Dispatchers.IO) { resolveOne(host, resolvers) } }
                .awaitAll()
        }
        // Hosts sharing an address yield it once. For example, two hosts on one IP give a single
        // entry.
        return perHost.flatten().toSet()
    }

    private suspend fun resolveOne(host: String, resolvers: List<Resolver>): List<String> =
        withContext(Dispatchers.IO) {
            for (resolver in resolvers) {
                // A failure or timeout from one resolver counts as no answer, so the next one in
                // list order is tried.
                val ips = runCatching { lookupA(host, resolver) }.getOrElse { emptyList() }
                if (ips.isNotEmpty()) return@withContext ips
            }
            // Fall back to the OS resolver only when no configured resolver
            // returned an address. The logger names the host that did not resolve.
            runCatching {
                InetAddress.getAllByName(host)
                    .filterIsInstance<Inet4Address>()
                    .mapNotNull { it.hostAddress }
            }.getOrElse { emptyList() }.also { system ->
                if (system.isEmpty()) {
                    logger.warn(LogCategory.CONFIG, "bypass host did not resolve: $host")
                }
            }
        }

    /** Returns every IPv4 A record the resolver returns for [host]; empty if none. */
    private fun lookupA(host: String, resolver: Resolver): List<String> {
        // Rooting the name makes it absolute, so the resolver's search domains are never appended
        // to the host.
        val lookup = Lookup(Name.fromString(host, Name.root), Type.A)
        lookup.setResolver(resolver)
        lookup.setCache(null)   // no cache: always ask the resolver
        // Lookup.run() is blocking by design; this class already wraps callers
        // in Dispatchers.IO so the blocking is bounded to an IO thread.
        return lookup.run()
            ?.filterIsInstance<ARecord>()
            ?.mapNotNull { it.address.hostAddress }
            ?: emptyList()
    }

    /**
     * Blank entries are dropped silently, and unusable ones are logged and dropped. If nothing is
     * left, every host goes to the OS resolver.
     */
    private fun buildResolvers(dnsServers: List<String>): List<Resolver> =
        dnsServers
            .filter { it.isNotBlank() }
            .mapNotNull { raw ->
                runCatching {
                    // Any entry starting with "http" is treated as a DoH URL. All others are
                    // treated as a plain DNS server address.
                    if (raw.startsWith("http")) {
                        DohResolver(raw).apply { setTimeout(LOOKUP_TIMEOUT) }
                    } else {
                        // When no host can be extracted, the raw entry is passed to SimpleResolver
                        // unchanged.
                        val ip = ConfigsHostsExtractor.extractHost(raw) ?: raw
                        SimpleResolver(ip).apply {
                            setTimeout(LOOKUP_TIMEOUT)
                            setTCP(true)   // query over TCP
                        }
                    }
                }.onFailure { logger.warn(LogCategory.CONFIG, "unusable bypass resolver '$raw': ${it.message}") }
                    .getOrNull()
            }

    private companion object {
        // Per-query timeout of each resolver.
        val LOOKUP_TIMEOUT: Duration = Duration.ofSeconds(3)
    }
}
