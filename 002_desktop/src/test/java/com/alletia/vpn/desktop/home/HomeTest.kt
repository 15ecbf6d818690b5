/*
 * Exercises the home screen end to end on a signed-in account. It covers connecting a region
 * through the real tunnel, pinging regions, the timing of session refresh and expiry, the
 * permission error without elevation, and the JSON the xray and sing-box config builders produce.
 * signedIn gives each test a new account opened to the regions, and await polls a condition until
 * it yields a value. engines finds the tunnel's child processes by the config paths on their
 * command lines, so the connect test checks the processes, the files under appDataDir and the TUN
 * interface the engines actually left.
 */
package com.alletia.vpn.desktop.home

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.vpn.coordinator.RegionPingResult
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.core.security.api.X509CertificateSource
import com.alletia.shared.core.util.appDataDir
import com.alletia.shared.feature.home.data.RegionsRemoteDataSource
import com.alletia.shared.feature.home.presentation.HomeComponent
import com.alletia.shared.feature.home.presentation.model.HomeConnectionState
import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.core.domain.vpn.api.model.XrayConfigBundle
import com.alletia.vpn.core.domain.vpn.controller.repository.VpnControllerRepository
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.desktop.await
import com.alletia.vpn.desktop.grantedPermissionModule
import com.alletia.vpn.desktop.signIn
import com.alletia.vpn.desktop.startProgramKoin
import com.alletia.vpn.desktop.vpn.engine.tunnel.ConfigBuilder
import com.alletia.vpn.desktop.vpn.engine.tunnel.SingBoxConfigBuilder
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.net.URL
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.Koin
import org.koin.core.context.stopKoin

/** Needs root (TUN), `stubs/bin` on PATH (powershell stand-in) and the stub server. */
class HomeTest {
    /**
     * Only Koin is stopped here; tests that connect disconnect on their own before ending.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun connectShowsNodeTimeTrafficAndDisconnectRemovesTunnel() = runBlocking<Unit> {
        val koin = signedIn()
        // Set before connect so that the written routing holds the ads block rule checked below.
        koin.get<RoutingLocalDataSource>().apply { setAdBlockEnabled(true); setExcludedDomainZones("ru") }
        val home = koin.get<HomeComponent>()
        home.loadRegions()
        val regions = await { (home.regionsState.value as? HandlePresentationState.Success)?.data }
        assertEquals(listOf("jp-tokyo"), home.unavailableRegionsIds.value)
        home.selectRegion(regions.first { it.code == "nl" })
        home.connect()
        // Failed also ends the wait, so a failed connect shows up as an assertion mismatch rather
        // than a 30 s timeout.
        assertEquals(HomeConnectionState.Connected, await(30_000) { home.connectionState.value.takeIf { it is HomeConnectionState.Connected || it is HomeConnectionState.Failed } })
        // Routing is read from 03_dns.json, the last config file, because the builder puts all
        // routing there.
        val rules = JSONObject(File(appDataDir(), "xray/configs/03_dns.json").readText()).getJSONObject("routing").getJSONArray("rules")
        assertTrue(rules.any { (it as JSONObject).similar(JSONObject("""{"type":"field","domain":["geosite:category-ads-all"],"outboundTag":"block"}""")) })
        val socks = JSONObject(File(appDataDir(), "xray/configs/01_base.json").readText()).getJSONArray("inbounds").getJSONObject(0).getInt("port")
        // A request through the local SOCKS inbound gives the traffic counter something to count.
        URL("http://example.com/").openConnection(Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", socks))).getInputStream().use { it.readBytes() }
        // Waits until bytes were downloaded and the seconds field of the session clock is no
        // longer 00.
        val ui = await { home.vpnUIState.value.takeIf { it.traffic.downloaded > 0 && it.time.seconds != "00" } }
        assertEquals("127.0.0.1", ui.ip)
        assertTrue(File("/sys/class/net/siriustun").exists())
        // One xray and one sing-box child process, found by their config paths.
        assertEquals(2, engines().size)

        home.disconnect()
        await { home.connectionState.value.takeIf { it == HomeConnectionState.Disconnected } }
        assertFalse(home.vpnUIState.value.isConnected)
        assertFalse(File("/sys/class/net/siriustun").exists())
        // Unit.takeIf yields null while any engine is still alive, so await keeps polling for up
        // to 5 s.
        await(5_000) { Unit.takeIf { engines().isEmpty() } }
    }

    @Test
    fun regionPingMeasuresLiveNodeAndFailsOnDeadOne() = runBlocking<Unit> {
        val koin = signedIn()
        val home = koin.get<HomeComponent>()
        val regions = koin.get<RegionsRemoteDataSource>().getRegions()
        regions.filter { it.code == "nl" || it.code == "jp" }.forEach(home::pingRegion)
        // The wait ends once both regions have a result and neither is still Loading.
        val pings = await(40_000) { home.regionPings.value.takeIf { p -> p.size == 2 && p.values.none { it is RegionPingResult.Loading } } }
        assertTrue((pings["nl-amsterdam"] as RegionPingResult.Success).latencyMs > 0)
        // jp-tokyo is also the region listed as unavailable in the connect test.
        assertTrue(pings["jp-tokyo"] is RegionPingResult.Failed)
    }

    @Test
    fun sessionIsRefreshedAtAFifthOfItsLifetimeRetriedAndExpiredOnce() = runBlocking<Unit> {
        val koin = signedIn()
        val regions = koin.get<RegionsRemoteDataSource>()
        val repo = koin.get<VpnControllerRepository>()
        val nl = regions.getRegions().first { it.code == "nl" }
        var error: String? = null
        // Collects into error inside runBlocking; the job is cancelled at the end because
        // runBlocking waits for its children.
        val job = launch { repo.observeSessionError().collect { error = it } }
        // Connects to nl with the session's expiration replaced by now plus lifetimeMs, written as
        // Instant's ISO-8601 text; a negative lifetime gives an expiration that has already
        // passed.
        suspend fun connect(lifetimeMs: Long) {
            val result = regions.connect(nl)
            val expiration = Instant.now().plusMillis(lifetimeMs).toString()
            assertTrue(repo.connect(result.copy(session = result.session.copy(expiration = expiration))).isSuccess)
        }
        // Refreshed through the tunnel at 1 s with the client certificate: the 5 s session outlives itself.
        connect(5_000)
        // Six seconds is past the 5 s lifetime, so the session only lasts this long through a
        // refresh, and no error was reported.
        delay(6_000)
        assertEquals("", error)
        repo.disconnect()
        // Without a certificate the refresh at 2 s (and its retry) fails; the tunnel stays up.
        koin.get<X509CertificateSource>().clear()
        connect(10_000)
        // 1.2 s falls before the refresh at a fifth of 10 s, so no error may be reported yet; the
        // failure must then arrive within the next 3 s.
        delay(1_200)
        assertEquals("", error)
        await(3_000) { error?.takeIf { it == "session_refresh_failed" } }
        assertTrue(repo.observeVpnState().first().isConnected)
        repo.disconnect()
        // An expired session is reported once, as an error and a toast.
        val toasts = File("stubs/.toasts.log").apply { createNewFile() }
        val before = toasts.readLines().size
        connect(-1_000)
        await { error?.takeIf { it == "session_expired" } }
        repo.clearSessionError()
        // After the error is cleared, two quiet seconds show that the expiry is not reported
        // again.
        delay(2_000)
        assertEquals("", error)
        val text = koin.get<StringProvider>().getString("session_expired")
        // Exactly one new toast line holds the localized session_expired text.
        assertEquals(1, toasts.readLines().drop(before).count { text in it })
        repo.disconnect()
        job.cancel()
    }

    @Test
    fun withoutElevationConnectShowsThePermissionError() = runBlocking<Unit> {
        // Without grantedPermissionModule the program lacks the elevation that connect needs.
        val koin = startProgramKoin()
        val home = koin.get<HomeComponent>()
        // The region is built directly, so no region list needs to load first.
        home.selectRegion(DNSRegion("nl", "Netherlands", "", "nl-amsterdam", true, null, emptyList()))
        home.connect()
        val message = await { home.permissionErrorMessage.value }
        assertEquals(koin.get<StringProvider>().getString("vpn_permission_denied"), message)
        // The refused connect leaves the connection state at Disconnected.
        assertEquals(HomeConnectionState.Disconnected, home.connectionState.value)
        home.clearPermissionError()
        assertEquals(null, home.permissionErrorMessage.value)
    }

    @Test
    fun configBuildersWritePortsTagsExclusionsAndDns() {
        val logger = startProgramKoin().get<VpnLoggerRepository>()
        val node = """{"tag":"proxy","protocol":"vless","settings":{"vnext":[{"address":"10.0.0.9","port":443,"users":[{"id":"x","encryption":"none"}]}]}}"""
        // After the log path come the session id and ports 1001, 1002 and 1003 (the socks inbound,
        // api listen and metrics listen, per the assertions below). Then come the directly routed
        // domains, geoip zones, geosite zones and blocked geosites; the three returned texts are
        // parsed and destructured as base, region and dns.
        val (base, region, dns) = ConfigBuilder(logger).buildFromTemplate(
            XrayConfigBundle(listOf(node, node), listOf("9.9.9.9")), "/tmp/x.log", "session-id", 1001, 1002, 1003,
            listOf("example.com"), listOf("ru"), listOf("ir"), listOf("category-ads-all"),
        ).map(::JSONObject)
        assertEquals(1001, base.getJSONArray("inbounds").getJSONObject(0).getInt("port"))
        assertEquals("127.0.0.1:1003", base.getJSONObject("metrics").getString("listen"))
        assertEquals("127.0.0.1:1002", base.getJSONObject("api").getString("listen"))
        // xray takes a later file's top-level object whole: all routing is in the last file.
        assertFalse(base.has("routing") || region.has("routing"))
        val rules = dns.getJSONObject("routing").getJSONArray("rules")
        // Rules are compared by index, so order matters: DNS on port 53 goes first, the exclusions
        // and the block rule follow, and the balancer rules come last. Each expected rule gets
        // type field added before the similar() comparison.
        listOf(
            """{"inboundTag":["socks"],"port":"53","outboundTag":"dns-out"}""",
            """{"domain":["example.com"],"outboundTag":"direct"}""",
            """{"ip":["geoip:ru"],"outboundTag":"direct"}""",
            """{"domain":["geosite:ir"],"outboundTag":"direct"}""",
            """{"domain":["geosite:category-ads-all"],"outboundTag":"block"}""",
            """{"inboundTag":["socks"],"balancerTag":"region"}""",
            """{"inboundTag":["dns-module"],"balancerTag":"region"}""",
        ).forEachIndexed { i, r -> assertTrue(r, rules.getJSONObject(i).similar(JSONObject(r).put("type", "field"))) }
        val outbounds = region.getJSONArray("outbounds")
        // Two nodes with the same tag come out numbered proxy0 and proxy1.
        assertEquals(listOf("proxy0", "proxy1"), (0..1).map { outbounds.getJSONObject(it).getString("tag") })
        // The node's user id x is replaced by the session id.
        assertTrue("session-id" in outbounds.toString() && "\"x\"" !in outbounds.toString())
        assertEquals("region", dns.getJSONObject("routing").getJSONArray("balancers").getJSONObject(0).getString("tag"))
        assertEquals("[\"9.9.9.9\"]", dns.getJSONObject("dns").getJSONArray("servers").toString())

        // The arguments are the port sing-box forwards to (seen as the first outbound's
        // server_port), the interface name, its address, the DNS server, the log path, the node
        // addresses and the process names.
        val box = JSONObject(SingBoxConfigBuilder().build(1001, "siriustun", "172.19.0.1/30", "9.9.9.9", "/tmp/s.log", setOf("10.0.0.9"), listOf("xray.exe")))
        assertEquals("siriustun", box.getJSONArray("inbounds").getJSONObject(0).getString("interface_name"))
        assertEquals(1001, box.getJSONArray("outbounds").getJSONObject(0).getInt("server_port"))
        assertEquals("9.9.9.9", box.getJSONObject("dns").getJSONArray("servers").getJSONObject(0).getString("address"))
        val route = box.getJSONObject("route").getJSONArray("rules").toString()
        // The node address appears as a /32 route entry, and the process name appears as given.
        assertTrue(route, "\"10.0.0.9/32\"" in route && "\"xray.exe\"" in route)
    }

    /** The program's Koin graph, permission granted, signed in as a new account that may reach the regions. */
    private fun signedIn(): Koin {
        // A random address makes each run a new account.
        val email = "home-${UUID.randomUUID()}@example.com"
        val koin = signIn(startProgramKoin(grantedPermissionModule), email)
        // The stand-in's test-only switch: this account reaches the regions while billing stays unpaid.
        val request = HttpRequest.newBuilder(URI("https://api.vpnapp.example/test/region-access"))
            .POST(HttpRequest.BodyPublishers.ofString("""{"email":"$email"}""")).build()
        // Any status other than 200 stops the test here, before region access is relied on.
        assertEquals(200, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode())
        return koin
    }

    /** The tunnel's xray and sing-box of this data dir. */
    private fun engines() = ProcessHandle.current().children().filter { p ->
        p.isAlive && p.info().commandLine().orElse("").let { "${appDataDir()}/xray/configs" in it || "${appDataDir()}/singbox-config" in it }
    }.toList()
}
