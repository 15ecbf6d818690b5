/*
 * Checks that the URL is http or https with a host and downloads the body with a client from the
 * factory. It keeps the vless lines, converts each one through the converter, makes it a whole
 * xray config, and names it from the link's fragment. A link that fails is skipped, and the fetch
 * fails only when no link converts, then with the first conversion error. The list's name comes
 * from the URL path.
 */
package com.alletia.shared.feature.vlessSubscription.data

import com.alletia.shared.feature.vlessSubscription.domain.repository.ShareLinkConverter
import com.alletia.vpn.core.network.httpclient.api.MtlsHttpClientFactory
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import java.io.IOException
import java.net.URI
import java.net.URLDecoder
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fetches a subscription URL and turns its share links into configs to store.
 *
 * The answer is Base64 of newline-separated share links, or the plain list; each `vless://` link
 * is converted by [shareLinkConverter]. An answer without share links (e.g. a web page) fails with
 * [NotASubscriptionException].
 */
class SubscriptionFetcher(
    private val httpClientFactory: MtlsHttpClientFactory,
    private val shareLinkConverter: ShareLinkConverter,
) {
    /** What a subscription URL gave: a name for the list and the converted configs. */
    data class FetchedSubscription(
        val name: String,
        val configs: List<VlessSubscriptionsLocalDataSource.NewConfig>,
    )

    /**
     * Thrown for an address that is not http(s), for an answer without vless lines, and when no
     * config results and no error was recorded.
     */
    class NotASubscriptionException(message: String) : Exception(message)

    suspend fun fetch(url: String): FetchedSubscription {
        val uri = runCatching { URI(url) }.getOrNull()
        val scheme = uri?.scheme?.lowercase()
        if (uri == null || uri.host.isNullOrEmpty() || (scheme != "http" && scheme != "https")) {
            throw NotASubscriptionException("Not a web address: $url")
        }
        /**
         * use closes the client after the body is read, also on a throw; a non-2xx status throws
         * IOException carrying the code, e.g. "HTTP 404".
         */
        val body = httpClientFactory.create().use { client ->
            val response = client.get(url)
            if (!response.status.isSuccess()) throw IOException("HTTP ${response.status.value}")
            response.bodyAsText()
        }
        val links = shareLinks(body)
        if (links.isEmpty()) throw NotASubscriptionException("No share links at $url")

        /**
         * Remembered so that, when every link fails, the caller learns why the first one failed
         * instead of getting a generic message.
         */
        var firstError: Throwable? = null
        /**
         * mapNotNull drops links whose conversion or wrapping failed; the rest keep the answer's
         * order, which insertConfigs stores as their position.
         */
        val configs = links.mapNotNull { link ->
            shareLinkConverter.toOutboundJson(link)
                .mapCatching { json -> toXrayConfig(json) }
                .onFailure { if (firstError == null) firstError = it }
                .getOrNull()
                ?.let { configJson ->
                    val (icon, remark) = remarkOf(link)
                    VlessSubscriptionsLocalDataSource.NewConfig(
                        remark = remark,
                        icon = icon,
                        configJson = configJson,
                        link = link,
                    )
                }
        }
        /**
         * Example: three links of which two fail and one converts give one config and no
         * exception.
         */
        if (configs.isEmpty()) throw firstError ?: NotASubscriptionException("No configs at $url")
        return FetchedSubscription(name = nameOf(uri), configs = configs)
    }

    /** The `vless://` lines of the answer, decoded from Base64 when it is encoded. */
    private fun shareLinks(body: String): List<String> {
        val text = body.trim()
        val decoded = decodeBase64(text)
        // The decoded text is used only when it contains the prefix; otherwise the raw text is
        // scanned, which also covers a plain list.
        val content = if (decoded != null && SHARE_LINK_PREFIX in decoded) decoded else text
        return content.lineSequence()
            .map { it.trim() }
            .filter { it.startsWith(SHARE_LINK_PREFIX, ignoreCase = true) }
            .toList()
    }

    /** Standard or URL-safe Base64, padded or not; null when [text] is not Base64. */
    private fun decodeBase64(text: String): String? {
        // Removing whitespace joins Base64 that is wrapped over several lines, and mapping '-' and
        // '_' to '+' and '/' lets the one standard decoder read both alphabets.
        val compact = text.filterNot { it.isWhitespace() }
            .replace('-', '+')
            .replace('_', '/')
        if (compact.isEmpty()) return null
        // Pads up to the next multiple of four: 10 characters get two '='. A length of 4n+1 gets
        // three, which is not valid Base64, so decoding throws and the result is null.
        val padded = compact.padEnd((compact.length + 3) / 4 * 4, '=')
        // Decoded bytes are not validated as text: invalid UTF-8 becomes replacement characters,
        // and shareLinks then tests the string for the prefix.
        return runCatching { String(Base64.getDecoder().decode(padded), Charsets.UTF_8) }.getOrNull()
    }

    /**
     * The converter's JSON as a whole xray config: kept as is when it has `outbounds`, wrapped as
     * the only outbound when it is a single outbound.
     */
    private fun toXrayConfig(json: String): String {
        // Text that is not a JSON object throws here; mapCatching in fetch records that as the
        // link's error.
        val root = JSONObject(json)
        return when {
            root.has("outbounds") -> root.toString()
            // A single outbound is recognised by its protocol key. Example: {"protocol":"vless",…}
            // becomes {"outbounds":[{"protocol":"vless",…}]}.
            root.has("protocol") -> JSONObject().put("outbounds", JSONArray().put(root)).toString()
            else -> throw IllegalStateException("No outbound in the converted link")
        }
    }

    /**
     * The link's name (its `#fragment`), split into a leading flag emoji and the rest; a link
     * without a name is named by its host and port.
     */
    private fun remarkOf(link: String): Pair<String?, String> {
        // Empty when the link has no '#'.
        val fragment = link.substringAfter('#', "")
        // Each '+' is escaped to %2B first, so URLDecoder keeps it as a plus instead of a space. A
        // malformed %-escape throws, and then the raw fragment is used. Example: "DE%20Berlin+1"
        // reads as "DE Berlin+1".
        val name = runCatching { URLDecoder.decode(fragment.replace("+", "%2B"), Charsets.UTF_8) }
            .getOrDefault(fragment)
            .trim()
        if (name.isEmpty()) {
            val uri = runCatching { URI(link.substringBefore('#')) }.getOrNull()
            // Example: a host h with port 443 gives "h:443". A port of -1, meaning none, is
            // dropped, and with no host either the whole link becomes the name.
            return null to listOfNotNull(uri?.host, uri?.port?.takeIf { it > 0 }).joinToString(":").ifEmpty { link }
        }
        val codePoints = name.codePoints().toArray()
        // A flag is two code points from REGIONAL_INDICATORS. Code points are checked rather than
        // chars because each of them is a surrogate pair in UTF-16.
        val hasFlag = codePoints.size >= 2 && codePoints.take(2).all { it in REGIONAL_INDICATORS }
        if (!hasFlag) return null to name
        // The flag is rebuilt from its two code points, so flag.length is the char offset where
        // the rest of the name starts.
        val flag = String(codePoints, 0, 2)
        val rest = name.substring(flag.length).trim()
        // A name that is only a flag keeps the flag as its remark too.
        return flag to rest.ifEmpty { flag }
    }

    /** The last path segment of the URL, or its host. */
    private fun nameOf(uri: URI): String =
        uri.path.orEmpty().trimEnd('/').substringAfterLast('/').ifEmpty { uri.host }

    private companion object {
        const val SHARE_LINK_PREFIX = "vless://"
        /**
         * The code points that pair up into flag emoji.
         */
        val REGIONAL_INDICATORS = 0x1F1E6..0x1F1FF
    }
}
