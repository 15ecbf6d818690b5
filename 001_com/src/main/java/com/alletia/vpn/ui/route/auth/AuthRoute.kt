/*
 * Runs the email step of sign-in by keeping the email, the referral toggle and the referral code
 * as local state, handing them to AuthScreen and calling the view model's sendEmail on login. A
 * LaunchedEffect watches the send result: on success it navigates to the code screen with the
 * returned session id, and on error it shows a dismissible snackbar; it resets the result in both
 * cases.
 */
package com.alletia.vpn.ui.route.auth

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
import com.alletia.vpn.ui.screen.auth.AuthScreen
import com.alletia.vpn.ui.viewModel.AuthViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun AuthRoute(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    viewModel: AuthViewModel = koinViewModel(),
) {
    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass

    val sendEmailResult by viewModel.sendEmailResult.collectAsState()

    val snackbarHostState = remember { SnackbarHostState() }

    var hasRefCode by remember { mutableStateOf(false) }
    // The typed code is kept even when the toggle is switched off; sendEmail gets it only while
    // hasRefCode is true.
    var refCode by remember { mutableStateOf("") }

    var email by remember { mutableStateOf("") }

    // Keyed on the result, so it re-runs on each new value; after a reset, the new value falls
    // through to the else branch.
    LaunchedEffect(sendEmailResult) {
        when (val result = sendEmailResult) {
            is HandlePresentationState.Success -> {
                // The email and code are read at the moment of success, so edits made while the
                // request was pending are what the code screen receives.
                navController.navigate(
                    Screen.CodeScreen(
                        email = email,
                        sessionUuid = result.data,
                        refCode = refCode,
                    )
                )
                // Clearing the Success keeps the same result from triggering the navigation again.
                viewModel.resetSendEmailResult()
            }

            is HandlePresentationState.Error -> {
                // The result is reset only after the snackbar has been dismissed
                snackbarHostState.showSnackbar(
                    message = result.message,
                    actionLabel = null,
                    withDismissAction = true,
                )
                viewModel.resetSendEmailResult()
            }

            else -> Unit
        }
    }

    AuthScreen(
        modifier = modifier,
        windowSizeClass = windowSizeClass,
        snackbarHostState = snackbarHostState,
        sendEmailResult = sendEmailResult,
        email = email,
        onEmailChange = { email = it },
        refCode = refCode,
        onRefCodeChange = { refCode = it },
        hasRefCode = hasRefCode,
        onHasRefCodeChange = { hasRefCode = it },
        onLoginClick = {
            viewModel.sendEmail(
                email = email,
                referralCode = if (hasRefCode) refCode else null,
            )
        },
    )
}
