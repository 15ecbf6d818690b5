/*
 * Checks four things: that routing settings persist across a restart and reach the configs the
 * tunnel writes, how routing links are validated and stored, that a snackbar over a long link list
 * takes its own dismiss tap, and that favicons are fetched once per domain. The routing test
 * connects a subscription tunnel twice through connect, which reads the written xray and sing-box
 * configs into Configs, while linksOf waits on the links flow. The process-wide state these tests
 * change, the DNS override property and the default ProxySelector, is put back in finally blocks.
 */
package com.alletia.vpn.desktop.settings

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.vpn.controller.SubscriptionConnectionRequest
import com.alletia.shared.core.util.appDataDir
import com.alletia.shared.feature.routing.presentation.DnsComponent
import com.alletia.shared.feature.routing.presentation.ExcludeDomainComponent
import com.alletia.shared.feature.routing.presentation.GeositeBlockComponent
import com.alletia.shared.feature.routing.presentation.NetworkSettingsComponent
import com.alletia.shared.feature.routing.presentation.RoutingLinksComponent
import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import com.alletia.vpn.core.domain.vpn.controller.repository.VpnControllerRepository
import com.alletia.vpn.core.domain.vpn.routing.model.ConnectionDNS
import com.alletia.vpn.core.domain.vpn.routing.model.LinkRoutingInfo
import com.alletia.vpn.desktop.StubServer
import com.alletia.vpn.desktop.restartProgramKoin
import com.alletia.vpn.desktop.startProgramKoin
import com.alletia.vpn.ui.screen.LinksRoutingScreen
import com.alletia.vpn.ui.viewModel.RoutingLinksViewModel
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

class SettingsTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() = stopKoin()

    /** Every choice survives a restart and is what the tunnel's configs hold on the next connect. */
    @Test
    fun routingChoicesSurviveRestartAndReachTheTunnel() = runBlocking {
        StubServer.ensureRunning()
        // The stored choice itself must reach the tunnel, so the override is lifted and a local
        // address stored instead (no public DNS is ever used).
        val override = System.clearProperty(RoutingLocalDataSource.DNS_OVERRIDE_PROPERTY)
        try {
            var koin = startProgramKoin()
            koin.get<DnsComponent>().apply { setSelectedDns("127.0.0.1"); setDohDns(CLOUDFLARE_DOH) }
            koin.get<NetworkSettingsComponent>().enableRouting()
            koin.get<RoutingLinksComponent>().addRoutingLink("https://www.example.com/page")
            // Adding and then removing CN leaves only RU.
            koin.get<ExcludeDomainComponent>().apply { addGeoZone("RU"); addGeoZone("CN"); removeGeoZone("CN") }
            // The toggle adds the ads category to the blocked geosites.
            koin.get<GeositeBlockComponent>().toggleAdRule(ADS)

            // Everything below reads what the restarted program loaded from storage.
            koin = restartProgramKoin()
            val dns = koin.get<DnsComponent>()
            assertEquals("127.0.0.1", dns.selectedDns.value)
            assertEquals(CLOUDFLARE_DOH, dns.dohDns.value)
            assertTrue(koin.get<NetworkSettingsComponent>().routingEnabled.value)
            val zones = koin.get<ExcludeDomainComponent>()
            assertEquals(listOf("RU"), zones.excludedGeoZones.value)
            zones.getGeoZones()
            val listed = withTimeout(5_000) { zones.geoZones.first { it is HandlePresentationState.Success } }
            val codes = (listed as HandlePresentationState.Success).data.map { it.countryCode }
            // The country list holds RU and none of the geosite category entries.
            assertTrue(codes.toString(), "RU" in codes && codes.none { it.startsWith("CATEGORY") })
            val geosites = koin.get<GeositeBlockComponent>()
            assertEquals(listOf(ADS), geosites.excludedGeosites.value)

            val tunnel = koin.get<VpnControllerRepository>()
            val first = connect(tunnel)
            // sing-box gets the selected plain DNS, while xray's first server is the DoH URL.
            assertEquals("127.0.0.1", first.sing.getJSONObject("dns").getJSONArray("servers").getJSONObject(0).getString("address"))
            assertEquals(CLOUDFLARE_DOH, first.primaryDns)
            // The link's host loses its www prefix, the zone becomes the lowercase geoip:ru, and
            // the ads category becomes a block rule.
            assertEquals(
                listOf("direct [\"example.com\"]", "direct [\"geoip:ru\"]", "block [\"geosite:$ADS\"]"),
                first.rules,
            )

            // Switching DoH and ad blocking off must reach the next connect too.
            dns.removeDohDns()
            geosites.toggleAdRule(ADS)
            val second = connect(tunnel)
            // Without DoH, xray's first server falls back to the selected address, and the block
            // rule is gone.
            assertEquals("127.0.0.1", second.primaryDns)
            assertEquals(listOf("direct [\"example.com\"]", "direct [\"geoip:ru\"]"), second.rules)
        } finally {
            // Disconnects through whichever graph is current; getOrNull keeps this from throwing
            // when none was started.
            GlobalContext.getOrNull()?.get<VpnControllerRepository>()?.disconnect()
            override?.let { System.setProperty(RoutingLocalDataSource.DNS_OVERRIDE_PROPERTY, it) }
        }
    }

    @Test
    fun linkRules() {
        val links = startProgramKoin().get<RoutingLinksComponent>()
        links.getRoutingLinks()
        links.addRoutingLink("not a url")
        // Each assertion follows its call directly, so the add state must already be set when
        // addRoutingLink returns.
        assertEquals(HandlePresentationState.Error("invalid_url"), links.addLinkState.value)
        // Only web schemes are accepted; ftp is refused just like text that is not a URL.
        links.addRoutingLink("ftp://example.org/file")
        assertEquals(HandlePresentationState.Error("invalid_url"), links.addLinkState.value)
        // A link without a scheme is accepted, with https put in front.
        links.addRoutingLink("www.Example.org/news")
        assertEquals(HandlePresentationState.Success(Unit), links.addLinkState.value)
        links.addRoutingLink("http://example.org")
        // A plain http link to a domain already stored counts as already added.
        assertEquals(HandlePresentationState.Error("link_already_added"), links.addLinkState.value)
        val link = runBlocking { linksOf(links) { it.isNotEmpty() } }.single()
        assertEquals("example.org" to "https://www.Example.org/news", link.domain to link.url)
        links.removeRoutingLink(link)
        // Removal must empty the list within linksOf's 5 s.
        runBlocking { linksOf(links) { it.isEmpty() } }
    }

    /** A snackbar over a full links list is on top: its dismiss tap reaches it, not a link row. */
    @Test
    fun snackbarOverAFullLinksListTakesItsDismissTap() {
        val viewModel = startProgramKoin().get<RoutingLinksViewModel>()
        val snackbar = SnackbarHostState()
        // Thirty rows fill the list under the snackbar.
        val links = (1L..30L).map { LinkRoutingInfo(it, "https://e$it.example", "e$it.example", "e$it.example") }
        compose.setContent {
            LinksRoutingScreen(
                navController = rememberNavController(), routingLinks = HandlePresentationState.Success(links),
                addLinkState = HandlePresentationState.Idle, textFieldValue = "", onTextFieldValueChange = {},
                snackbarHostState = snackbar, viewModel = viewModel,
            )
            // showSnackbar suspends until the snackbar is dismissed, and withDismissAction is what
            // adds the Dismiss button.
            LaunchedEffect(Unit) { snackbar.showSnackbar("Invalid link", withDismissAction = true) }
        }
        compose.onNodeWithContentDescription("Dismiss").performClick()
        // After the tap no snackbar remains, so the tap reached it rather than a row.
        compose.runOnIdle { assertNull(snackbar.currentSnackbarData) }
    }

    @Test
    fun faviconFetchedOncePerDomain() = runBlocking {
        StubServer.ensureRunning()
        val requests = mutableListOf<String>()
        // The previous selector is put back in finally.
        val previous = ProxySelector.getDefault()
        // The JDK client asks the default selector once per request; counting there sees each fetch.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                // Only favicon requests are recorded, under a lock because select may be called
                // from several threads; every request goes direct.
                if (uri.path == "/favicon.ico") synchronized(requests) { requests += uri.toString() }
                return listOf(Proxy.NO_PROXY)
            }

            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) = Unit
        })
        try {
            val links = startProgramKoin().get<RoutingLinksComponent>()
            // Two domains, one with a scheme and www and one bare; as the expected URLs show, each
            // favicon is requested from the bare domain.
            links.addRoutingLink("https://www.example.org")
            links.addRoutingLink("example.net")
            links.getRoutingLinks()
            val (org, net) = linksOf(links) { it.size == 2 }
            links.loadFaviconIfNeeded(org)
            links.loadFaviconIfNeeded(net)
            // org is requested again before its icon is cached and once more after, yet only one
            // request per domain may be seen.
            links.loadFaviconIfNeeded(org)
            val icons = withTimeout(15_000) { links.linkIconCache.first { it.size == 2 } }
            links.loadFaviconIfNeeded(org)
            // Bytes 1 to 3 of a PNG file's signature spell PNG.
            assertTrue(icons.values.all { it.copyOfRange(1, 4).decodeToString() == "PNG" })
            assertEquals(
                listOf("https://example.net/favicon.ico", "https://example.org/favicon.ico"),
                synchronized(requests) { requests.sorted() },
            )
        } finally {
            ProxySelector.setDefault(previous)
        }
    }

    /**
     * Waits up to 5 s for a Success whose list passes until, then returns that list; otherwise
     * withTimeout fails the caller.
     */
    private suspend fun linksOf(links: RoutingLinksComponent, until: (List<LinkRoutingInfo>) -> Boolean) =
        withTimeout(5_000) { links.routingLinks.first { it is HandlePresentationState.Success && until(it.data) } }
            .let { (it as HandlePresentationState.Success).data }

    /**
     * Holds the sing-box config, the address of xray's first DNS server, and the direct and block
     * rules written as outboundTag followed by their domain or ip list.
     */
    private class Configs(val sing: JSONObject, val primaryDns: String, val rules: List<String>)

    /** Connects a subscription tunnel, reads the configs it wrote, and disconnects. */
    private suspend fun connect(tunnel: VpnControllerRepository): Configs {
        val result = tunnel.connectSubscription(SubscriptionConnectionRequest(SUBSCRIPTION))
        val dir = appDataDir()
        /**
         * The configs are read before disconnect, and disconnect runs before the success check, so
         * even a failed connect still ends with disconnect.
         */
        val xray = JSONObject(File(dir, "xray/configs/01_subscription.json").readText())
        val sing = JSONObject(File(dir, "singbox-config.json").readText())
        tunnel.disconnect()
        assertTrue(result.exceptionOrNull().toString(), result.isSuccess)
        /**
         * Rules bound to an inbound are skipped, leaving only exclusions and blocks, each shown as
         * its tag followed by the domain list or, if that is absent, the ip list.
         */
        val rules = xray.getJSONObject("routing").getJSONArray("rules").let { r -> (0 until r.length()).map(r::getJSONObject) }
            .filter { it.optString("outboundTag") in setOf("direct", "block") && !it.has("inboundTag") }
            .map { "${it.getString("outboundTag")} ${it.optJSONArray("domain") ?: it.getJSONArray("ip")}" }
        val primary = xray.getJSONObject("dns").getJSONArray("servers").getJSONObject(0).getString("address")
        return Configs(sing, primary, rules)
    }

    private companion object {
        const val ADS = "category-ads-all"
        /**
         * The !! asserts that this DNS entry has a DoH URL.
         */
        val CLOUDFLARE_DOH = ConnectionDNS.CLOUDFLARE.dohUrl!!
        /**
         * A single vless outbound to a local address over TCP with no security, handed to
         * connectSubscription by connect.
         */
        val SUBSCRIPTION = """{"outbounds":[{"tag":"proxy","protocol":"vless","settings":{"vnext":[{"address":"127.0.0.1",
            "port":10501,"users":[{"id":"00000000-0000-0000-0000-000000000001","encryption":"none"}]}]},
            "streamSettings":{"network":"tcp","security":"none"}}]}"""
    }
}
