/*
 * Connects the subscription view model to the Pro screen. On first composition it loads the plans
 * and refreshes the user. It then turns each purchase result into a one-shot message. Picking a
 * plan stores it as the selected product, which opens a bottom sheet whose purchase action only
 * starts billing when the user state is a success with a user id. Logout runs in a coroutine scope
 * tied to this composable and, if it succeeds, clears the back stack before opening the consent
 * screen.
 */
package com.alletia.vpn.ui.route

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.feature.subscription.domain.model.PurchaseResult
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.vpn.ui.component.pro.productBottomSheet.ProductBottomSheet
import com.alletia.vpn.ui.model.pro.ProMessage
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.screen.ProScreen
import com.alletia.vpn.ui.viewModel.SubscriptionViewModel
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProRoute(
    modifier: Modifier = Modifier,
    rootNavController: NavHostController,
    navController: NavHostController,
    user: HandlePresentationState<UserProfile>,
    onRefreshUser: () -> Unit,
    viewModel: SubscriptionViewModel = koinViewModel()
) {
    val scope = rememberCoroutineScope()
    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
    // The sheet opens straight to full height, with no half-expanded stop.
    val bottomSheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val plans by viewModel.plans.collectAsState()
    val purchaseResult by viewModel.purchaseResult.collectAsState()
    // The bottom sheet is composed exactly while this is non-null, so setting it to null hides the
    // sheet.
    var selectedProduct by remember { mutableStateOf<StoreProduct?>(null) }
    var message by remember { mutableStateOf<ProMessage?>(null) }

    // The constant Unit key runs this once each time the route enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadPlans()
        onRefreshUser()
    }

    // The effect restarts whenever the collected result changes. Values other than the three
    // handled cases, such as null, fall through to the no-op branch.
    LaunchedEffect(purchaseResult) {
        when (val result = purchaseResult) {
            is PurchaseResult.Completed -> {
                selectedProduct = null
                // The sheet is closed first, then the acknowledgement is awaited. Success maps to
                // the activated message and any failure to the failed message.
                message = viewModel.acknowledgePurchase(result)
                    .fold(
                        onSuccess = { ProMessage.PurchaseActivated },
                        onFailure = { ProMessage.PurchaseFailed }
                    )
            }

            is PurchaseResult.Cancelled -> {
                message = ProMessage.PurchaseCancelled
                viewModel.resetPurchaseResult()
            }

            is PurchaseResult.Failed -> {
                message = ProMessage.PurchaseFailed
                viewModel.resetPurchaseResult()
            }

            else -> Unit
        }
    }

    selectedProduct?.let { product ->
        ProductBottomSheet(
            state = bottomSheetState,
            product = product,
            onDismiss = { selectedProduct = null },
            onPurchase = {
                val userUuid = (user as? HandlePresentationState.Success)?.data?.userUuid
                if (userUuid != null) {
                    // Taps are ignored while the user state is anything other than a success with
                    // a non-null user id.
                    viewModel.purchase(product.productId, userUuid)
                }
            }
        )
    }

    ProScreen(
        modifier = modifier,
        windowSizeClass = windowSizeClass,
        navController = navController,
        userProfile = user,
        plans = plans,
        message = message,
        onMessageShown = { message = null },
        onMoreClick = { selectedProduct = it },
        onLogout = {
            scope.launch {
                val loggedOut = viewModel.logout()
                // A false result leaves the user on this screen.
                if (loggedOut) {
                    rootNavController.navigate(Screen.ConsentConfirmScreen) {
                        // Popping up to 0 inclusively removes every destination, so Back cannot
                        // return to the signed-in screens.
                        popUpTo(0) { inclusive = true }
                    }
                }
            }
        }
    )
}
