/*
 * Covers the Pro subscription screens: how ISO periods and list prices are derived, the plan list,
 * and a purchase that the server finds unpaid. It also covers the blocked view for a banned
 * profile, the localized refusal of an empty promo code and the auto-renewal warning. UI tests
 * render routes through the compose rule over a signed-in program graph. The last test replaces
 * the API client with an OkHttp interceptor that answers from a mutable pair, and tearDown
 * restores the default locale that one test changes.
 */
package com.alletia.vpn.desktop.pro

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.navigation.compose.rememberNavController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.common.model.HandlePresentationState.*
import com.alletia.shared.core.data.dataSource.network.*
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.feature.account.presentation.UserComponent
import com.alletia.shared.feature.subscription.domain.model.PurchaseResult
import com.alletia.shared.feature.subscription.domain.model.SubscriptionPeriodUnit.*
import com.alletia.shared.feature.subscription.domain.util.*
import com.alletia.shared.feature.subscription.presentation.SubscriptionComponent
import com.alletia.vpn.core.network.httpclient.api.MtlsHttpClientFactory
import com.alletia.vpn.desktop.*
import com.alletia.vpn.ui.route.ProRoute
import com.alletia.vpn.ui.screen.PromocodeScreen
import com.alletia.vpn.ui.viewModel.*
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.util.Locale
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import okhttp3.*
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.*
import org.junit.Assert.*
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class ProTest {
    @get:Rule
    val compose = createComposeRule()
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        stopKoin()
    }

    @Test
    fun periodsAndListPricesReadAsTheLabelsShowThem() {
        // P6M maps to HALF_YEAR, P12M and P1Y both read as one year and P2Y as two years, while
        // P18M stays 18 months.
        val periods = listOf("P1M", "P3M", "P6M", "P1Y", "P12M", "P2Y", "P18M")
            .map { SubscriptionPeriodParser.parseIsoPeriod(it).let { p -> p.unit to p.count } }
        assertEquals(listOf(MONTHS to 1, MONTHS to 3, HALF_YEAR to 1, YEARS to 1, YEARS to 1, YEARS to 2, MONTHS to 18), periods)
        // Each pair is a price and a percent off, and the expected values fit price / (1 - off /
        // 100): 4.99 at 50 gives 9.98, 23.94 at 20 gives 29.925 shown as 29.93, 35.88 at 40 gives
        // 59.8, and formatPlain drops the zeros of 10.0.
        val listPrices = listOf(4.99 to 50.0, 23.94 to 20.0, 35.88 to 40.0, 10.0 to 0.0)
            .map { (price, off) -> SubscriptionPricing.run { formatPlain(listPriceBeforeDiscount(price, off)) } }
        assertEquals(listOf("9.98", "29.93", "59.8", "10"), listPrices)
    }

    @Test
    fun proScreenShowsTheStandInPlansBuysUnpaidAndBlocksABannedProfile() {
        val koin = signIn(startProgramKoin(), "pro-${System.nanoTime()}@example.com")
        val profile = runBlocking { koin.get<UserComponent>().load() } as Success
        // The profile is held in state so the test can swap it later and the route recomposes.
        val user = mutableStateOf<HandlePresentationState<UserProfile>>(profile)
        val viewModel = SubscriptionViewModel(koin.get())
        compose.setContent {
            ProRoute(
                rootNavController = rememberNavController(),
                navController = rememberNavController(),
                user = user.value,
                onRefreshUser = {},
                viewModel = viewModel,
            )
        }
        // Three More buttons mean all three plans have loaded.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("More").fetchSemanticsNodes().size == 3 }
        // The 6-month plan shows 29.93 from the list-price case above next to its 23.94 price.
        listOf("Pro, 6 months", "per 6 months", "\$29.93 \$23.94 for 6 months", "Save 20%", "Only \$4.99 now")
            .forEach { compose.onNodeWithText(it).assertExists() }

        compose.onAllNodesWithText("More")[1].performClick()
        compose.onNodeWithText("Buy").performClick()
        // true makes this a substring match.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Purchase failed", true).fetchSemanticsNodes().isNotEmpty() }
        // A failed purchase leaves the result back at Idle.
        assertEquals(PurchaseResult.Idle, viewModel.purchaseResult.value)
        // Only the test itself can hand in a completed purchase; the server still finds it unpaid.
        val acknowledged = runBlocking { viewModel.acknowledgePurchase(PurchaseResult.Completed("pro_6m", "token")) }
        // The server's refusal surfaces as a ProjectApiException carrying its code.
        assertEquals("purchase_not_paid", (acknowledged.exceptionOrNull() as ProjectApiException).code)

        // Only the account status changes; the screen must switch to the blocked view and hide
        // every plan.
        user.value = Success(profile.data.copy(accountStatus = "banned"))
        compose.onNodeWithText("Account blocked").assertExists()
        assertTrue(compose.onAllNodesWithText("More").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun anEmptyPromoCodeIsRefusedInTheChosenLanguage() {
        val koin = signIn(startProgramKoin(), "promo-${System.nanoTime()}@example.com")
        Locale.setDefault(Locale.GERMAN) // as the language menu does
        // Waits until the provider returns a string for key.
        val text = { key: String -> await { koin.get<StringProvider>().getString(key) } }
        val viewModel = PromocodeViewModel(koin.get())
        compose.setContent { PromocodeScreen(viewModel = viewModel) }
        val refusal = text("promocode_invalid")
        assertNotEquals("This promo code is not valid", refusal) // the server's own words
        // The field is still empty when send is clicked.
        compose.onNodeWithText(text("send_button")).performClick()
        compose.waitUntil(30_000) { compose.onAllNodesWithText(refusal).fetchSemanticsNodes().isNotEmpty() }
        // The snackbar went by: the screen reset it.
        compose.waitUntil(30_000) { viewModel.sendPromocodeResult.value == Idle }
    }

    @Test
    fun autoRenewalWarningRisesForAStoppedRenewalAndSettles() {
        // The interceptor reads this on every request, so reassigning it changes the next
        // response.
        var answer = 200 to """{"userUuid":"u","email":"a@b.c","accountStatus":"active","subscriptionStatus":"cancelled"}"""
        val client = object : MtlsHttpClientFactory {
            override fun create() = HttpClient(OkHttp) {
                engine {
                    // Answers without calling chain.proceed, so no request leaves the process.
                    addInterceptor { chain ->
                        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(answer.first)
                            .message("").body(answer.second.toResponseBody()).build()
                    }
                }
            }
        }
        // Replaces the API data source so that the component talks to this client.
        val koin = startProgramKoin(module { single { ProjectApiRemoteDataSource(client, get()) } })
        val subscription = koin.get<SubscriptionComponent>()
        subscription.checkAutoRenewalWarning()
        await { subscription.autoRenewalWarning.first { it } }
        // Handling the warning without opening the subscriptions manager clears it.
        subscription.handleAutoRenewalWarning(openSubscriptionsManager = false)
        assertFalse(subscription.autoRenewalWarning.value)

        // A 401 answer must surface as the localized unauthorized text.
        answer = 401 to """{"code":"unauthorized"}"""
        subscription.checkAutoRenewalWarning()
        val error = await { subscription.autoRenewalWarningError.filterNotNull().first() }
        assertEquals(await { koin.get<StringProvider>().getString("unauthorized") }, error) // "Sign in again"
        subscription.clearAutoRenewalWarningError()
        // Clearing resets the error to null.
        assertNull(subscription.autoRenewalWarningError.value)
    }
}
