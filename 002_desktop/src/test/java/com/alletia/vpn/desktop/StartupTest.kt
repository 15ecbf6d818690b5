/*
 * Startup checks for the desktop program. The first test confirms that the Koin graph from
 * startProgramKoin resolves every view model and the desktop singletons. The second confirms that
 * a second process on the same data dir hands off to the first through SingleInstanceGuard and
 * exits with code 3. The third confirms that the start screen shows its loading text. The
 * second-launch test starts a new JVM running SecondLaunch, with the test's classpath and data
 * dir.
 */
package com.alletia.vpn.desktop

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.domain.vpn.availability.repository.VpnAvailabilityController
import com.alletia.vpn.core.domain.vpn.controller.repository.VpnControllerRepository
import com.alletia.vpn.desktop.singleinstance.SingleInstanceGuard
import com.alletia.vpn.desktop.vpn.engine.tunnel.VpnManager
import com.alletia.vpn.ui.route.StartAppRoute
import com.alletia.vpn.ui.viewModel.*
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.stopKoin

class StartupTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun koinResolvesEveryViewModelAndDesktopSingle() {
        val koin = startProgramKoin()
        try {
            listOf(
                StartAppViewModel::class, AuthViewModel::class, CodeViewModel::class, PrepareMainViewModel::class,
                HomeViewModel::class, ConfirmConsentViewModel::class, PromocodeViewModel::class,
                LanguageViewModel::class, SettingsViewModel::class, UserViewModel::class, LogsViewModel::class,
                NetworkSettingsViewModel::class, DnsViewModel::class, RoutingLinksViewModel::class,
                ExcludeDomainViewModel::class, GeositeBlockViewModel::class, SubscriptionViewModel::class,
                VlessSubscriptionsViewModel::class,
                VpnManager::class, VpnControllerRepository::class, VpnAvailabilityController::class,
            ).forEach { assertNotNull(it.simpleName, koin.get<Any>(it)) }
        } finally {
            // Stopping in finally leaves no global Koin for the next test, even if resolution
            // failed.
            stopKoin()
        }
    }

    @Test
    fun secondLaunchSignalsTheFirstAndExits() {
        val dir = useTempDataDir()
        // This process must hold the lock before the child starts, or the child would take it and
        // exit with 1.
        assertEquals(true, SingleInstanceGuard.tryAcquire())
        runBlocking {
            // The child uses the same Java runtime and classpath as the test JVM.
            val java = File(System.getProperty("java.home"), "bin/java").path
            val second = ProcessBuilder(
                java, "-Dapp.data.dir=${dir.absolutePath}", "-cp", System.getProperty("java.class.path"),
                SecondLaunch::class.java.name,
            ).inheritIO().start()
            // Completes once the child's signal arrives, or fails after 20 seconds.
            withTimeout(20_000) { SingleInstanceGuard.activationRequests.first() }
            second.waitFor(20, TimeUnit.SECONDS)
            // exitValue throws if the child is still running after the 20-second wait.
            assertEquals(3, second.exitValue())
        }
    }

    @Test
    fun startScreenShowsItsFirstProgressText() {
        compose.setContent { StartAppRoute(states = listOf(HandlePresentationState.Loading)) }
        // The substring match lets the full progress sentence contain more text than "Preparing".
        compose.onNodeWithText("Preparing", substring = true).assertExists()
    }
}

/** The second process: it finds the lock taken and signals the running instance, as Main.kt does. */
object SecondLaunch {
    @JvmStatic
    fun main(args: Array<String>) {
        // Exit code 3 means the lock was busy and the signal was sent, while 1 means this process
        // got the lock.
        if (!SingleInstanceGuard.tryAcquire()) {
            SingleInstanceGuard.signalRunningInstance()
            System.exit(3)
        }
        System.exit(1)
    }
}
