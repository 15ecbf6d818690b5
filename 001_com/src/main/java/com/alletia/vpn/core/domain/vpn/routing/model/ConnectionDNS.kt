/*
 * Fixed catalogue of DNS choices. Each entry pairs a display name with a plain resolver address
 * and, where the provider has one, a DoH endpoint URL.
 */
package com.alletia.vpn.core.domain.vpn.routing.model

/**
 * DNS providers offered on the DNS screen, in the order they are listed.
 *
 * [primaryDns] is the plain DNS address stored when the provider is chosen; [dohUrl] is the
 * provider's DNS-over-HTTPS endpoint, null when it has none.
 */
enum class ConnectionDNS(
    val providerName: String,
    val primaryDns: String,
    val dohUrl: String?,
) {
    CLOUDFLARE("Cloudflare", "1.1.1.1", "https://cloudflare-dns.com/dns-query"),
    GOOGLE("Google", "8.8.8.8", "https://dns.google/dns-query"),
    QUAD9("Quad9", "9.9.9.9", "https://dns.quad9.net/dns-query"),
    ADGUARD("AdGuard", "94.140.14.14", "https://dns.adguard-dns.com/dns-query"),
    OPEN_DNS("OpenDNS", "208.67.222.222", "https://doh.opendns.com/dns-query"),
    /**
     * The only entry without a DoH endpoint, so dohAvailable is false for this entry alone.
     */
    LEVEL3("Level3", "4.2.2.1", null),
    ;

    /** Whether the provider's row offers a DoH switch. */
    val dohAvailable: Boolean
        get() = dohUrl != null
}
