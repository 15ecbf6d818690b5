/*
 * Shows the consent screen and keeps the privacy-policy and terms checkbox flags in local Compose
 * state. The view model is asked to accept consent only when both flags are set. Its result flow
 * drives a single effect: success navigates to the auth screen with the back stack cleared, and an
 * error shows a snackbar before the state is reset.
 */
package com.alletia.vpn.ui.route

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.screen.ConfirmConsentScreen
import com.alletia.vpn.ui.viewModel.ConfirmConsentViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ConfirmConsentRoute(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    viewModel: ConfirmConsentViewModel = koinViewModel(),
) {
    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass

    // Snackbar
    val snackbarHostState = remember { SnackbarHostState() }

    // Accept Consent Privacy
    val acceptConsentPrivacyResult by viewModel.acceptConsentPrivacyResult.collectAsState()

    // Accept Privacy Policy
    var privacyPolicyAccepted by remember { mutableStateOf(false) }

    // Accept terms and conditions policy
    var termsPolicyAccepted by remember { mutableStateOf(false) }

    // Keyed on the result, so the effect restarts whenever the view model emits a new state value.
    LaunchedEffect(acceptConsentPrivacyResult) {
        if (acceptConsentPrivacyResult is HandlePresentationState.Success) {
            viewModel.resetState()
            navController.navigate(Screen.AuthScreen) {
                // Popping up to the graph's own id with inclusive set removes every destination,
                // so back navigation cannot return to this screen.
                popUpTo(navController.graph.id) {
                    inclusive = true
                }
            }
        } else if (acceptConsentPrivacyResult is HandlePresentationState.Error) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so resetState
            // runs only afterwards.
            snackbarHostState.showSnackbar(
                (acceptConsentPrivacyResult as HandlePresentationState.Error).message,
                withDismissAction = true
            )
            viewModel.resetState()
        }
    }

    // The flags are delegated state, so the remembered lambda reads their current values at click
    // time even though it is created once per view model.
    val onAcceptClick = remember(viewModel) {
        {
            // If either box is unticked, the tap does nothing.
            if (privacyPolicyAccepted && termsPolicyAccepted) {
                viewModel.acceptConsentPrivacy()
            }
        }
    }

    ConfirmConsentScreen(
        modifier = modifier.fillMaxSize(),
        windowSizeClass = windowSizeClass,
        snackbarHostState = snackbarHostState,
        privacyPolicy = privacyPolicyAccepted,
        onSetPrivacyPolicy = {
            privacyPolicyAccepted = !privacyPolicyAccepted
        },
        useTerms = termsPolicyAccepted,
        onSetUseTerms = {
            termsPolicyAccepted = !termsPolicyAccepted
        },
        onAccept = onAcceptClick
    )
}
