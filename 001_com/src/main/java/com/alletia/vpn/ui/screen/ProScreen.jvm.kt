/*
 * Renders the subscription screen: a title bar with back navigation, the profile and plans
 * content, and a snackbar host laid over the bottom of the screen. The caller owns the ProMessage.
 * This screen turns it into a localized string, shows it once, and then asks the caller to clear
 * it through onMessageShown, so recomposition does not show it again. Plan clicks and logout go
 * straight through to ProScreenContent.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.window.core.layout.WindowSizeClass
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.vpn.core.ui.component.TopBar.TitleTopBar
import com.alletia.vpn.ui.component.pro.ProScreenContent
import com.alletia.vpn.ui.model.pro.ProMessage
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.pro_purchase_activated
import alnelix.composeapp.generated.resources.pro_purchase_cancelled
import alnelix.composeapp.generated.resources.pro_purchase_failed
import alnelix.composeapp.generated.resources.pro_status

/**
 * Shows the plans through ProScreenContent. A purchase message is shown once in a snackbar and
 * reported through onMessageShown after the snackbar has gone.
 */
@Composable
fun ProScreen(
    modifier: Modifier = Modifier,
    windowSizeClass: WindowSizeClass,
    navController: NavHostController,
    userProfile: HandlePresentationState<UserProfile>,
    plans: HandlePresentationState<List<StoreProduct>>,
    message: ProMessage?,
    onMessageShown: () -> Unit,
    onMoreClick: ((StoreProduct) -> Unit),
    onLogout: () -> Unit,
) {
    // remember keeps one SnackbarHostState across recompositions. A new instance on each pass
    // would lose a snackbar that is already showing.
    val snackbarHostState = remember { SnackbarHostState() }
    // The when is used as an expression with no else branch, so it must cover every ProMessage
    // value and will not compile until a new value is added here. A null message gives a null
    // text, and the effect below then does nothing.
    val messageText = when (message) {
        ProMessage.PurchaseActivated -> stringResource(Res.string.pro_purchase_activated)
        ProMessage.PurchaseCancelled -> stringResource(Res.string.pro_purchase_cancelled)
        ProMessage.PurchaseFailed -> stringResource(Res.string.pro_purchase_failed)
        null -> null
    }

    // Consuming the message first would change the key and cancel the snackbar, so it is
    // consumed only after showSnackbar returns.
    LaunchedEffect(messageText) {
        if (messageText != null) {
            // If messageText changes while this snackbar is up, the effect's coroutine is
            // cancelled, and onMessageShown is never called for the earlier message.
            snackbarHostState.showSnackbar(message = messageText, withDismissAction = true)
            onMessageShown()
        }
    }

    // The Box lets the snackbar host sit over the column instead of taking layout space from it.
    Box(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Back pops the home host's stack, as the settings screens do.
            TitleTopBar(title = stringResource(Res.string.pro_status), onBack = { navController.popBackStack() })
            ProScreenContent(
                modifier = Modifier.fillMaxSize(),
                userProfile = userProfile,
                plans = plans,
                onMoreClick = onMoreClick,
                onLogout = onLogout,
            )
        }
        // Declared after the Column so it draws on top, at the bottom centre with 20 dp side
        // padding and 12 dp vertical padding.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            snackbar = promocodeSnackbar,
        )
    }
}
