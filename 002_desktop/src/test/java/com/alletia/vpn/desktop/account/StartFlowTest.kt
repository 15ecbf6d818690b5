/*
 * Drives the desktop program's start path through its Koin graph and checks what the user would
 * see next. The first test follows a fresh start to the consent screen and sends a sign-in email
 * whose API call must pass through the bootstrap proxy. It then accepts consent, changes the
 * language and stops the proxy, and after a restart finds both consent and language kept. The
 * second test swaps in fixed remote version configs to follow the update status across restarts,
 * and the third checks that the bootstrap proxy refuses every unusable TXT answer.
 */
package com.alletia.vpn.desktop.account

import com.alletia.shared.core.common.model.HandlePresentationState.*
import com.alletia.shared.core.common.variables.Constants
import com.alletia.shared.core.data.dataSource.network.ProxyLocalDataSourceImpl
import com.alletia.shared.core.util.appDataDir
import com.alletia.shared.feature.auth.presentation.LoginComponent
import com.alletia.shared.feature.confirmConsent.presentation.ConfirmConsentComponent
import com.alletia.shared.feature.settings.presentation.LanguageComponent
import com.alletia.shared.feature.startApp.data.datasource.AppVersionConfigFetcher
import com.alletia.shared.feature.startApp.domain.model.AppUpdateStatus
import com.alletia.shared.feature.startApp.presentation.StartAppComponent
import com.alletia.vpn.core.domain.network.dns.DnsTxtResolver
import com.alletia.vpn.core.domain.vpn.availability.repository.VpnAvailabilityController
import com.alletia.vpn.desktop.*
import com.alletia.vpn.desktop.vpn.data.VpnAvailabilityControllerImpl
import java.io.File
import java.net.*
import kotlinx.coroutines.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.koin.core.Koin
import org.koin.dsl.module

/** Starts as the window does. */
internal fun Koin.started(): StartAppComponent = get<StartAppComponent>().also {
    // Callers get the component only after startApp has settled on Success(Unit), so a failed
    // start fails the calling test here rather than at a later assertion.
    it.startApp()
    assertEquals(Success(Unit), it.startApp.settled())
}

class StartFlowTest {
    @After
    fun tearDown() = stopProgram()

    @Test
    fun startRunsBootstrapProxyAndLeadsToConsentThenSignIn() {
        StubServer.ensureRunning()
        var koin = startProgramKoin()
        var start = koin.started()
        // With the default config nothing is forced or recommended; the third field follows
        // latestVersion, as the cases in the next test show.
        assertEquals(AppUpdateStatus(false, false, "1.0.0"), start.appUpdateStatus.value)
        assertEquals(false, start.consentPrivacy.value) // consent screen
        assertEquals(false, start.isAuth.value)
        // The API goes through the socks inbound to a TXT record outbound
        koin.get<LoginComponent>().run {
            sendEmail("start@example.com", null)
            assertTrue(sendEmailResult.settled() is Success)
        }
        // The bootstrap proxy's log names each target together with the route it took, and the
        // pattern accepts any numbered proxy outbound.
        val log = File(appDataDir(), "bootstrap/proxy.log").readText()
        assertTrue(log, Regex("""api\.vpnapp\.example:443 \[socks -> proxy\d]""").containsMatchIn(log))
        koin.get<ConfirmConsentComponent>().run {
            acceptConsentPrivacy()
            assertEquals(Success(Unit), acceptConsentPrivacyResult.settled())
            resetState()
            assertEquals(Idle, acceptConsentPrivacyResult.value)
        }
        koin.get<LanguageComponent>().changeLanguage("de")

        val proxy = koin.get<ProxyLocalDataSourceImpl>()
        // The port is read while the proxy still runs: afterwards proxy() is Proxy.NO_PROXY, whose
        // address() is null, so the cast would fail.
        val port = (proxy.proxy().address() as InetSocketAddress).port
        runBlocking {
            koin.get<VpnAvailabilityController>().stopHttpProxy()
            assertEquals(Proxy.NO_PROXY, proxy.proxy())
            // Polls every 100 ms until a connect to the old port is refused; withTimeout fails the
            // test if the listener is still open after 5 s.
            withTimeout(5_000) { while (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) delay(100) }
        }
        // Consent was accepted and the language changed before this restart, so both must come
        // back from storage.
        koin = restartProgramKoin()
        start = koin.started()
        assertEquals(true, start.consentPrivacy.value) // sign-in screen
        assertEquals(false, start.isAuth.value)
        assertEquals("de", koin.get<LanguageComponent>().getLanguage())
    }

    @Test
    fun updateStatusFollowsAppVersionsAndPromptsOncePerVersion() {
        StubServer.ensureRunning()
        var koin = startProgramKoin(versions("""{"latestVersion":"1.1.0","minVersion":"1.1.0"}"""))
        assertEquals(AppUpdateStatus(true, false, "1.1.0"), koin.started().appUpdateStatus.value)
        // A missing minVersion counts as this app's version
        val start = restartProgramKoin(versions("""{"latestVersion":"1.1.0"}""")).started()
        assertEquals(AppUpdateStatus(false, true, "1.1.0"), start.appUpdateStatus.value)
        // The first claim for a version succeeds and a second one is refused, and the claim also
        // clears isRecommended.
        assertTrue(start.claimAppUpdatePrompt("1.1.0"))
        assertFalse(start.claimAppUpdatePrompt("1.1.0"))
        assertEquals(false, start.appUpdateStatus.value?.isRecommended)
        // The claim holds after a restart; a failed refresh keeps the cached config
        koin = restartProgramKoin(versions("""{"latestVersion":"1.1.0"}""", fails = true))
        assertEquals(false, koin.started().appUpdateStatus.value?.isRecommended)
        // A newer latestVersion is not covered by the claim made for 1.1.0, so the prompt is
        // recommended again.
        koin = restartProgramKoin(versions("""{"latestVersion":"1.2.0","minVersion":"1.0.0"}"""))
        assertEquals(true, koin.started().appUpdateStatus.value?.isRecommended)
        // No config at all: the start screen shows the error
        val failed = restartProgramKoin(versions(null, fails = true)).get<StartAppComponent>()
        failed.startApp()
        assertTrue(failed.startApp.settled() is Error)
    }

    @Test
    fun bootstrapFailsWithoutAUsableTxtRecord() {
        StubServer.ensureRunning()
        val koin = startProgramKoin()
        runBlocking {
            // NXDOMAIN, no TXT record, not Base64
            for (name in listOf("missing.vpnapp.example", "api.vpnapp.example")) {
                assertTrue(name, koin.get<VpnAvailabilityController>().startHttpProxy(name).isFailure)
            }
            val bad = object : DnsTxtResolver {
                override suspend fun resolve(dohDomain: String, domain: String) = Result.success("not Base64!")
            }
            // Built by hand so that only the resolver differs; the other three dependencies come
            // from the running graph.
            val result = VpnAvailabilityControllerImpl(bad, koin.get(), koin.get(), koin.get())
                .startHttpProxy(Constants.BOOTSTRAP_DOMAIN)
            assertTrue("$result", result.exceptionOrNull() is IllegalArgumentException)
        }
        assertEquals(Proxy.NO_PROXY, koin.get<ProxyLocalDataSourceImpl>().proxy())
    }

    /** Remote config [json] (null: none cached). */
    private fun versions(json: String?, fails: Boolean = false) = module {
        // Registers a fetcher whose activated config is always json and whose refresh throws
        // IllegalStateException through check when fails is true; the module is handed to
        // startProgramKoin or restartProgramKoin.
        single<AppVersionConfigFetcher> {
            object : AppVersionConfigFetcher {
                override val activated = json
                override suspend fun refresh() = check(!fails)
            }
        }
    }
}
