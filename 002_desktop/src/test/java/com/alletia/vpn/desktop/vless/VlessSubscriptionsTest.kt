/*
 * Exercises the VLESS subscription feature through components taken from a freshly started Koin
 * graph: importing links, pinging configs, keeping list order, pins and collapsed rows across a
 * restart, connecting with a subscription config, and drawing the list scrollbar. Import is
 * asynchronous, so importAndWait calls import and then blocks on importState until it leaves
 * Loading. importStub builds on that, expecting success and returning the stored subscription by
 * name. Tests that import from the example host start StubServer first, and tearDown stops Koin so
 * each test builds its own graph.
 */
package com.alletia.vpn.desktop.vless

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.home.presentation.HomeComponent
import com.alletia.shared.feature.home.presentation.model.HomeConnectionState
import com.alletia.shared.feature.vlessSubscription.data.VlessSubscriptionsLocalDataSource
import com.alletia.shared.feature.vlessSubscription.domain.model.VlessSubscription
import com.alletia.shared.feature.vlessSubscription.presentation.VlessSubscriptionsComponent
import com.alletia.vpn.desktop.StubServer
import com.alletia.vpn.desktop.await
import com.alletia.vpn.desktop.grantedPermissionModule
import com.alletia.vpn.desktop.restartProgramKoin
import com.alletia.vpn.desktop.startProgramKoin
import com.alletia.vpn.ui.modifiers.verticalLazyColumnScrollbar
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.NetworkInterface
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.stopKoin

class VlessSubscriptionsTest {
    @get:Rule
    val compose = createComposeRule()

    @After
    fun tearDown() {
        // Every test calls startProgramKoin anew, so the global Koin context is cleared here to
        // give the next test a fresh one.
        stopKoin()
    }

    /**
     * The cast throws if subscriptions still holds Loading or Error, so call this only after the
     * list has loaded.
     */
    private fun VlessSubscriptionsComponent.list() =
        (subscriptions.value as HandlePresentationState.Success).data

    /** Imports [url]; returns the import's end state. */
    private fun VlessSubscriptionsComponent.importAndWait(url: String): HandlePresentationState<Unit> {
        import(url)
        // first skips every Loading value and returns the first Idle, Success or Error. await runs
        // this suspending block for the caller.
        return await { importState.first { it !is HandlePresentationState.Loading } }
    }

    /**
     * single throws when no stored subscription, or more than one, carries the name, so each stub
     * name must be imported once per test.
     */
    private fun VlessSubscriptionsComponent.importStub(name: String): VlessSubscription {
        assertEquals(HandlePresentationState.Success(Unit), importAndWait("https://subs.vpnapp.example/sub/$name"))
        return list().single { it.name == name }
    }

    @Test
    fun importStoresConvertedConfigsAndRefusesAPage() {
        StubServer.ensureRunning()
        val component = startProgramKoin().get<VlessSubscriptionsComponent>()
        val subscription = component.importStub("issue6")
        // The stub is expected to yield four configs, the first three named Amsterdam, Frankfurt
        // and Helsinki.
        assertEquals(4, subscription.configs.size)
        assertEquals(listOf("Amsterdam", "Frankfurt", "Helsinki"), subscription.configs.take(3).map { it.remark })
        // configJson is parsed as JSON with outbounds[0].settings.vnext[0]. The user id's 36
        // characters match a hyphenated UUID.
        val vnext = org.json.JSONObject(subscription.configs[0].configJson).getJSONArray("outbounds")
            .getJSONObject(0).getJSONObject("settings").getJSONArray("vnext").getJSONObject(0)
        assertEquals(10501, vnext.getInt("port"))
        assertEquals(36, vnext.getJSONArray("users").getJSONObject(0).getString("id").length)
        assertEquals("Subscription added", component.successMessage.value)

        // A link whose response is not a subscription must come back as Error and leave the list
        // holding only the earlier subscription.
        val page = component.importAndWait("https://subs.vpnapp.example/sub/not-a-subscription")
        assertEquals(HandlePresentationState.Error("This link is not a subscription"), page)
        // Clearing returns importState to Idle, so the next wait does not read the stale Error.
        component.clearImportState()
        assertEquals(HandlePresentationState.Idle, component.importState.value)
        assertEquals(1, component.list().size)
    }

    @Test
    fun linksTheConverterRefusesAreSkippedAndOnlyBadLinksFailWithItsMessage() {
        val good = "vless://6f1c1f52-5d43-4a52-9d3e-3f0c6c1d2b11@127.0.0.1:10501?type=tcp#Good"
        // Port 0 lets the OS pick a free port, which the test reads back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val links = "vless://6f1c1f52-5d43-4a52-9d3e-3f0c6c1d2b11@127.0.0.1#NoPort" +
                    if (exchange.requestURI.path == "/mixed") "\n$good" else ""
                val body = links.toByteArray()
                // The declared length equals the byte count, so closing the body through use
                // completes the response.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val component = startProgramKoin().get<VlessSubscriptionsComponent>()
            val base = "http://127.0.0.1:${server.address.port}"
            // /bad holds only the refused link, so the import fails with the converter's message.
            // /mixed succeeds with the refused link skipped and only Good stored.
            assertEquals(
                HandlePresentationState.Error("Could not load the subscription: share link has no port"),
                component.importAndWait("$base/bad"),
            )
            assertEquals(HandlePresentationState.Success(Unit), component.importAndWait("$base/mixed"))
            assertEquals(listOf("Good"), component.list().single().configs.map { it.remark })
        } finally {
            // finally stops the server with no delay even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun pingStoresLatencyOrFailureAndKeepsConfigsWithoutOutbound() {
        StubServer.ensureRunning()
        val koin = startProgramKoin()
        val component = koin.get<VlessSubscriptionsComponent>()
        val store = koin.get<VlessSubscriptionsLocalDataSource>()
        val configs = component.importStub("pings").configs

        // ping takes a subscription id, and pingingIds becomes empty once that run ends, waited on
        // for up to 60 seconds.
        component.ping(configs[0].subscriptionId)
        await(60_000) { component.pingingIds.first { it.isEmpty() } }
        val pinged = component.list().single().configs
        // A null ping maps to -1, so each of the first three configs needs a stored latency of
        // zero or more, while the fourth stays null.
        assertTrue(pinged.take(3).all { (it.lastPingMs ?: -1) >= 0 })
        assertNull(pinged[3].lastPingMs)

        // A config with no proxy outbound is left out by the pinger and keeps its last ping.
        val id = store.add(
            "mixed", "https://subs.vpnapp.example/sub/mixed",
            listOf(
                VlessSubscriptionsLocalDataSource.NewConfig("Dead", null, configs[3].configJson, "x"),
                VlessSubscriptionsLocalDataSource.NewConfig("Direct", null, """{"outbounds":[{"protocol":"freedom"}]}""", "y"),
            ),
            0,
        )
        // Destructuring takes the first two configs in the order they were added. Seeding 5 and 7
        // shows that the failed ping overwrites Dead with null while Direct keeps 7.
        val (dead, direct) = store.find(id)!!.configs
        store.setPings(mapOf(dead.id to 5L, direct.id to 7L))
        component.ping(id)
        await(60_000) { component.pingingIds.first { it.isEmpty() } }
        assertEquals(listOf(null, 7L), store.find(id)!!.configs.map { it.lastPingMs })
    }

    /** Scrolled to the end of a long list, the thumb is short and ends at the track's bottom. */
    @Test
    fun scrollbarThumbStaysOnItsTrackAtTheListEnd() {
        // The state is created outside the composition so the test can scroll the list directly.
        val state = LazyListState()
        compose.setContent {
            // 100 rows of 40dp give 4000dp of content in a 200dp viewport, so the red thumb should
            // be short on the blue track. endPadding 0 places the bar at the right edge.
            LazyColumn(
                Modifier.size(100.dp, 200.dp).testTag("list")
                    .verticalLazyColumnScrollbar(state, scrollBarTrackColor = Color.Blue, scrollBarColor = Color.Red, endPadding = 0f),
                state,
            ) { items(100) { Box(Modifier.height(40.dp)) } }
        }
        // scrollToItem suspends, so it runs under runBlocking once the UI is idle.
        compose.runOnIdle { runBlocking { state.scrollToItem(99) } }
        val pixels = compose.onNodeWithTag("list").captureToImage().toPixelMap()
        // The sampled column lies two pixels inside the right edge. Four pixels above the bottom
        // must be thumb red, and mid-height must be track blue.
        val x = pixels.width - 2
        assertTrue(pixels[x, pixels.height - 4].red > 0.9f)
        assertTrue(pixels[x, pixels.height / 2].blue > 0.9f)
    }

    @Test
    fun orderPinsAndCollapsedRowsHoldAfterARestart() {
        val koin = startProgramKoin()
        val store = koin.get<VlessSubscriptionsLocalDataSource>()
        val component = koin.get<VlessSubscriptionsComponent>()
        val config = VlessSubscriptionsLocalDataSource.NewConfig("A", null, "{}", "vless://a")
        // The ids returned by add are destructured. All three subscriptions share one config.
        val (a, b, c) = listOf("a", "b", "c").map { store.add(it, "https://s.example/$it", listOf(config), 0) }
        // Order c, a, b. b is pinned and a is collapsed. c is collapsed twice, which leaves it
        // expanded, and is then deleted, so only b and a remain, with pinned b first.
        component.reorder(listOf(c, a, b))
        component.togglePinned(b)
        component.toggleCollapsed(a)
        component.toggleCollapsed(c)
        component.toggleCollapsed(c)
        component.delete(c)

        // The restart rebuilds the graph, so order, pins and collapsed ids must come from
        // persisted storage.
        val restarted = restartProgramKoin().get<VlessSubscriptionsComponent>()
        assertEquals(listOf(b, a), restarted.list().map { it.id })
        assertEquals(listOf(true, false), restarted.list().map { it.isPinned })
        assertEquals(setOf(a), restarted.collapsedIds.value)
    }

    @Test
    fun subscriptionConnectsBehindThePermissionCheckAndDisconnects() {
        StubServer.ensureRunning()
        // grantedPermissionModule lets the permission check pass, so connecting can proceed.
        val koin = startProgramKoin(grantedPermissionModule)
        val config = koin.get<VlessSubscriptionsComponent>().importStub("connect").configs[0]
        val home = koin.get<HomeComponent>()
        home.selectAndConnectVlessServer(config, reconnect = false)
        // Waiting for either Connected or Failed ends the wait on failure instead of timing out,
        // and the assertion then demands Connected.
        val end = await(60_000) {
            home.connectionState.first { it is HomeConnectionState.Connected || it is HomeConnectionState.Failed }
        }
        assertEquals(HomeConnectionState.Connected, end)
        await { home.vpnUIState.first { it.isConnected } }
        // The written config is read from under the app.data.dir system property. It must carry
        // the stub's port 10501 and a socks tag.
        val written = File(System.getProperty("app.data.dir"), "xray/configs/01_subscription.json").readText()
        assertTrue(written.contains("\"port\":10501") && written.contains("\"tag\":\"socks\""))
        // The siriustun interface must exist while connected and be gone after disconnecting.
        assertTrue(NetworkInterface.getByName("siriustun") != null)

        home.disconnect()
        // Disconnect is asynchronous, so both the connection state and the UI state are awaited
        // before the interface is checked.
        await(60_000) { home.connectionState.first { it == HomeConnectionState.Disconnected } }
        await { home.vpnUIState.first { !it.isConnected } }
        assertNull(NetworkInterface.getByName("siriustun"))
    }
}
