/*
 * Backs the routing-links screen with three flows: the repository's links, the outcome of the
 * latest add, and a favicon cache by domain. Listing subscribes to the repository once and mirrors
 * it from then on. Adding normalizes and validates the text, checks the current list for the
 * domain, then writes. Favicons are fetched on the scope, with one attempt per domain for the
 * component's life.
 */
package com.alletia.shared.feature.routing.presentation

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.routing.domain.model.LinkRoutingError
import com.alletia.vpn.core.domain.vpn.routing.model.LinkRoutingInfo
import com.alletia.vpn.core.domain.vpn.routing.repository.LinksRoutingRepository
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The routing-links screen: the stored links (their domains bypass the tunnel), adding and
 * removing them, and each domain's favicon, fetched from the site once per domain.
 */
class RoutingLinksComponent(
    private val linksRoutingRepository: LinksRoutingRepository,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    private val _routingLinks =
        MutableStateFlow<HandlePresentationState<List<LinkRoutingInfo>>>(HandlePresentationState.Idle)
    val routingLinks: StateFlow<HandlePresentationState<List<LinkRoutingInfo>>> = _routingLinks.asStateFlow()

    private val _addLinkState = MutableStateFlow<HandlePresentationState<Unit>>(HandlePresentationState.Idle)
    val addLinkState: StateFlow<HandlePresentationState<Unit>> = _addLinkState.asStateFlow()

    /** Encoded favicon bytes by domain. */
    private val _linkIconCache = MutableStateFlow<Map<String, ByteArray>>(emptyMap())
    val linkIconCache: StateFlow<Map<String, ByteArray>> = _linkIconCache.asStateFlow()

    /** Domains whose favicon was already asked for, whether or not it arrived. */
    private val requestedIconDomains = mutableSetOf<String>()
    /**
     * Set once listing starts and never cleared in this class, so the repository is collected at
     * most once.
     */
    private var linksJob: Job? = null

    /**
     * Shared by all favicon fetches; redirects are followed except from https to http.
     */
    private val httpClient: HttpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(FAVICON_TIMEOUT_SECONDS))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build()

    /** Fetches the favicon of [link]'s domain unless it was fetched (or tried) before. */
    fun loadFaviconIfNeeded(link: LinkRoutingInfo) {
        val domain = link.domain
        // The set's add returns false for a known domain, so repeat calls return here even while
        // the first fetch runs; the lock covers callers on different threads.
        synchronized(requestedIconDomains) {
            if (!requestedIconDomains.add(domain)) return
        }
        scope.launch {
            val request = HttpRequest.newBuilder(URI("https://$domain/favicon.ico"))
                .timeout(Duration.ofSeconds(FAVICON_TIMEOUT_SECONDS))
                .GET()
                .build()
            // Network errors, timeouts, non-2xx statuses and empty bodies all leave the cache
            // unchanged, and because the domain stays marked it is not tried again.
            runCatching { httpClient.send(request, HttpResponse.BodyHandlers.ofByteArray()) }
                .getOrNull()
                ?.takeIf { it.statusCode() in 200..299 && it.body().isNotEmpty() }
                ?.let { response -> _linkIconCache.update { it + (domain to response.body()) } }
        }
    }

    /** Starts listing the stored links; they stay current from then on. */
    fun getRoutingLinks() {
        if (linksJob != null) return
        _routingLinks.value = HandlePresentationState.Loading
        linksJob = scope.launch {
            // Each list the repository emits replaces the state as Success.
            linksRoutingRepository.all.collect { links ->
                _routingLinks.value = HandlePresentationState.Success(links)
            }
        }
    }

    /**
     * Stores [url] when it is a web address whose domain is not stored yet; otherwise the add
     * state is the [LinkRoutingError]'s message.
     */
    fun addRoutingLink(url: String) {
        // Loading first, so the same error twice in a row is still a new state for the screen.
        _addLinkState.value = HandlePresentationState.Loading
        val normalizedUrl = normalizeUrl(url)
        val domain = normalizedUrl?.let(::domainOf)
        // The normalized URL is stored with the domain as its title; an exception from the
        // repository becomes an Error carrying its message.
        _addLinkState.value = when {
            normalizedUrl == null || domain == null ->
                HandlePresentationState.Error(LinkRoutingError.InvalidUrl.message)
            linksRoutingRepository.all.value.any { it.domain == domain } ->
                HandlePresentationState.Error(LinkRoutingError.LinkAlreadyExist.message)
            else -> runCatching { linksRoutingRepository.add(url = normalizedUrl, domain = domain, title = domain) }
                .fold(
                    onSuccess = { HandlePresentationState.Success(Unit) },
                    onFailure = { HandlePresentationState.Error(it.message ?: it.toString()) },
                )
        }
    }

    fun removeRoutingLink(link: LinkRoutingInfo) {
        linksRoutingRepository.remove(link)
    }

    /** The trimmed URL with `https://` added when no scheme is given; null when it is not one. */
    private fun normalizeUrl(url: String): String? {
        val text = url.trim()
        // Inner whitespace makes the text invalid, e.g. "example .com" gives null, while "
        // example.com " is trimmed and kept.
        if (text.isEmpty() || text.any { it.isWhitespace() }) return null
        return if ("://" in text) text else "https://$text"
    }

    /**
     * The lower-case host of an http(s) URL without a leading `www.`; null unless every label of
     * the host is letters, digits or hyphens and it has at least two labels.
     */
    private fun domainOf(url: String): String? {
        // A malformed URI yields null instead of throwing.
        val uri = runCatching { URI(url) }.getOrNull() ?: return null
        val scheme = uri.scheme?.lowercase() ?: return null
        if (scheme !in WEB_SCHEMES) return null
        // A trailing dot is dropped before splitting, so "example.com." gives the labels [example,
        // com].
        val host = uri.host?.lowercase()?.trimEnd('.') ?: return null
        val labels = host.split('.')
        val validLabels = labels.all { label ->
            label.isNotEmpty() && !label.startsWith('-') && !label.endsWith('-') &&
                label.all { it in 'a'..'z' || it in '0'..'9' || it == '-' }
        }
        if (labels.size < 2 || !validLabels || labels.last().all { it.isDigit() }) return null
        return host.removePrefix("www.")
    }

    private companion object {
        /**
         * Serves as both the connect timeout and each request's timeout.
         */
        const val FAVICON_TIMEOUT_SECONDS = 10L
        val WEB_SCHEMES = setOf("http", "https")
    }
}
