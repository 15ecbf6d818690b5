/*
 * End-to-end sign-in tests against the stub server, plus a unit check of UserProfile's derived
 * flags. The first test covers email validation, a wrong code, the right code, and a restart into
 * the prepare screen. It then checks the profile, sign-out, and that the stale token is refused.
 * The second signs one email in four times to reach the device limit. tearDown stops the program
 * after each test, including any bootstrap proxy.
 */
package com.alletia.vpn.desktop.account

import com.alletia.shared.core.common.model.HandlePresentationState.*
import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import com.alletia.shared.core.domain.model.billingApi.*
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.core.security.api.X509CertificateSource
import com.alletia.shared.feature.account.presentation.UserComponent
import com.alletia.shared.feature.auth.presentation.*
import com.alletia.shared.feature.prepareMain.presentation.PrepareMainComponent
import com.alletia.shared.feature.settings.presentation.SettingsComponent
import com.alletia.vpn.desktop.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.*
import org.junit.Test

class SignInTest {
    @After
    fun tearDown() = stopProgram()

    @Test
    fun signInThenPrepareThenSignOut() {
        StubServer.ensureRunning()
        var koin = startProgramKoin().apply { started() }
        // Looks up localized messages by code, so the assertions compare against the app's own
        // strings.
        val text = { code: String -> runBlocking { koin.get<StringProvider>().getString(code) } }
        // The server would take it; the app's rule refuses it before sending
        koin.get<LoginComponent>().run {
            sendEmail("first,last@example.com", null)
            assertEquals(Error(text("invalid_email")), sendEmailResult.settled())
            resetSendEmailResult()
        }

        // nanoTime gives each run a new email, so state the stub kept from earlier runs does not
        // interfere.
        val email = "user-${System.nanoTime()}@example.com"
        val (session, code) = sendCode(koin, email)
        val codes = koin.get<CodeComponent>()
        // The wrong code is the real one plus one, wrapped and padded to six digits. For example
        // "000123" becomes "000124" and "999999" becomes "000000", so it never equals the real
        // code.
        codes.validateCode(session, ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        assertEquals(Error(text("invalid_code")), codes.validateResult.settled())
        // A failed validation stores no token.
        assertNull(koin.get<AccountLocalDataSource>().token.value)
        codes.validateCode(session, code)
        assertEquals(Success(true), codes.validateResult.settled())
        val token = koin.get<AccountLocalDataSource>().token.value!!
        assertTrue(koin.get<X509CertificateSource>().load()!!.certificatePem.contains("BEGIN CERTIFICATE"))

        // The restart keeps the same data dir, so the stored token leads straight to the prepare
        // screen.
        koin = restartProgramKoin()
        assertEquals(true, koin.started().isAuth.value) // prepare screen
        koin.get<PrepareMainComponent>().run {
            prepare()
            assertEquals(Success(Unit), state.settled())
        }
        val profile = (koin.get<UserComponent>().user.value as Success).data
        assertEquals(email, profile.email)
        assertFalse(profile.hasSubscription) // billing answers unpaid

        assertTrue(runBlocking { koin.get<SettingsComponent>().logout() })
        val account = koin.get<AccountLocalDataSource>()
        assertNull(account.token.value)
        assertNull(koin.get<X509CertificateSource>().load())
        // The server ended the session: the old token is refused
        account.saveToken(token)
        assertTrue(runBlocking { koin.get<UserComponent>().load() } is Error)
        account.clearToken()
        // With the token cleared, the next launch starts signed out.
        assertEquals(false, restartProgramKoin().started().isAuth.value)
    }

    @Test
    fun signInBeyondTheDeviceLimitShowsTheDialog() {
        StubServer.ensureRunning()
        val koin = startProgramKoin().apply { started() }
        val codes = koin.get<CodeComponent>()
        val email = "limit-${System.nanoTime()}@example.com"
        // Device indexes 0 to 2 must succeed, and the fourth must end in Idle. The index is the
        // assertion message, so a failure names the attempt.
        repeat(4) { device ->
            val (session, code) = sendCode(koin, email)
            codes.validateCode(session, code)
            // Waits for the first non-Loading state, since Idle is expected here and settled()
            // would never return it.
            val result = runBlocking { withTimeout(30_000) { codes.validateResult.first { it !is Loading } } }
            assertEquals("$device", if (device < 3) Success(true) else Idle, result)
        }
        assertTrue(codes.deviceLimitExceeded.value)
        codes.dismissDeviceLimitDialog()
        assertFalse(codes.deviceLimitExceeded.value)
    }

    @Test
    fun profileFlagsFollowStatusTariffAndAccount() {
        fun profile(status: String? = null, tariff: String? = null, account: String = "active") =
            UserProfile("uuid", "a@example.com", account, status, tariff = tariff)
        val profiles = listOf(
            profile(), profile("active", "paid"), profile("cancelled", "gift"), profile(tariff = "free"),
            profile(account = "banned"),
        )
        // Each column is one profile. Only "active" and "cancelled" statuses count as subscribed,
        // only tariff "free" is free, only "gift" is a gift, and only account "banned" is banned.
        assertEquals(listOf(false, true, true, false, false), profiles.map { it.hasSubscription })
        assertEquals(listOf(false, false, false, true, false), profiles.map { it.isFreeTariff() })
        assertEquals(listOf(false, false, true, false, false), profiles.map { it.isGiftSubscription() })
        assertEquals(listOf(false, false, false, false, true), profiles.map { it.isBanned() })
    }
}
