/*
 * Sends one TXT query as an RFC 8484 GET to a DoH endpoint and returns the record's text. resolve
 * builds the wire query with dnsjava, Base64url-encodes it into the dns parameter and sends it
 * with a client that skips any proxy. It then parses the wire reply. Every failure, from the HTTP
 * status to a missing record, comes back as a failed Result.
 */
package com.alletia.vpn.core.data.network.dns

import com.alletia.vpn.core.domain.network.dns.DnsTxtResolver
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xbill.DNS.DClass
import org.xbill.DNS.Message
import org.xbill.DNS.Name
import org.xbill.DNS.Rcode
import org.xbill.DNS.Record
import org.xbill.DNS.Section
import org.xbill.DNS.TXTRecord
import org.xbill.DNS.Type

/**
 * TXT lookups over DNS-over-HTTPS (RFC 8484): the query goes as a GET with the `dns` parameter
 * (Base64url of the wire message) to the given URL, directly, never through a proxy, since this
 * lookup is what starts the proxy.
 */
class DohTxtResolver : DnsTxtResolver {
    /**
     * One client serves all lookups; its 5-second connect timeout pairs with the per-request
     * timeout set below.
     */
    private val httpClient: HttpClient = HttpClient.newBuilder()
        .proxy(HttpClient.Builder.NO_PROXY)
        .connectTimeout(TIMEOUT)
        .build()

    override suspend fun resolve(dohDomain: String, domain: String): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Rooting the name keeps any search domain from being appended.
                val question = Record.newRecord(Name.fromString(domain, Name.root), Type.TXT, DClass.IN)
                val query = Message.newQuery(question)
                // RFC 8484 requires base64url without padding for the dns parameter.
                val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(query.toWire())
                // An endpoint URL that already has a query string gets '&dns=', otherwise '?dns='.
                val separator = if ('?' in dohDomain) '&' else '?'
                val request = HttpRequest.newBuilder()
                    .uri(URI.create("$dohDomain${separator}dns=$encoded"))
                    .header("Accept", DNS_MESSAGE)
                    .timeout(TIMEOUT)
                    .GET()
                    .build()
                val response = httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray())
                // check throws inside runCatching, so a non-200 status becomes a failed Result
                // carrying the status code.
                check(response.statusCode() == 200) { "DoH server answered HTTP ${response.statusCode()}" }

                val answer = Message(response.body())
                val rcode = answer.header.rcode
                // A server answer such as NXDOMAIN fails here with its name, before the answer
                // section is read.
                check(rcode == Rcode.NOERROR) { "TXT lookup of $domain failed: ${Rcode.string(rcode)}" }
                // A long value is split into several character strings of one record; they are
                // joined back in order.
                answer.getSection(Section.ANSWER)
                    .filterIsInstance<TXTRecord>()
                    .firstOrNull()
                    ?.strings
                    ?.joinToString("")
                    ?: error("No TXT record for $domain")
            }
        }

    private companion object {
        const val DNS_MESSAGE = "application/dns-message"
        val TIMEOUT: Duration = Duration.ofSeconds(5)
    }
}
