package com.alletia.vpn.core.domain.network.dns

/**
 * Reads TXT records over DNS-over-HTTPS.
 */
interface DnsTxtResolver {
    /**
     * Asks the DoH server at URL [dohDomain] for the TXT record of [domain]. Success holds the
     * record's text (its character strings joined); a failed lookup or a missing record is a
     * failure.
     */
    suspend fun resolve(dohDomain: String, domain: String): Result<String>
}
