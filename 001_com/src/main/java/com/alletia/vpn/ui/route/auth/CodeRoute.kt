/*
 * Runs the email-code step of sign-in. It reads the view model's validation result and
 * device-limit flag as Compose state, keeps the typed code locally and passes everything to
 * CodeScreen. On submit, a code that passes InputValidator and parses as an Int goes to the view
 * model; any other code shows the invalid-code snackbar. A Success result replaces the root graph
 * with the prepare-main screen, and an Error result shows its message in the same snackbar host.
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.util.validation.InputValidator
import com.alletia.vpn.ui.component.auth.DeviceLimitDialog
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.screen.auth.CodeScreen
import com.alletia.vpn.ui.util.openUrl
import com.alletia.vpn.ui.viewModel.CodeViewModel
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.invalid_code

@Composable
fun CodeRoute(
    modifier: Modifier = Modifier,
    rootNavController: NavHostController,
    navController: NavHostController,
    sessionUuid: String,
    email: String,
    viewModel: CodeViewModel = koinViewModel(),
) {
    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
    val validateResult by viewModel.validateResult.collectAsState()
    val deviceLimitExceeded by viewModel.deviceLimitExceeded.collectAsState()

    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }

    // The string is read here because stringResource is composable and cannot be called inside the
    // onValidate lambda.
    val invalidCodeMsg = stringResource(Res.string.invalid_code)

    // The effect restarts each time validateResult changes, which cancels any snackbar still shown
    // by the previous run.
    LaunchedEffect(validateResult) {
        when (val result = validateResult) {
            is HandlePresentationState.Success -> {
                // Drop the whole root graph so the auth flow can't be returned to
                rootNavController.navigate(Screen.PrepareMainScreen) {
                    popUpTo(rootNavController.graph.id) { inclusive = true }
                }
            }

            is HandlePresentationState.Error -> {
                snackbarHostState.showSnackbar(
                    message = result.message,
                    withDismissAction = true
                )
            }

            else -> Unit
        }
    }

    // The dialog stays on screen while the flag is true, so both actions clear the flag first to
    // keep it from coming back on the next recomposition.
    if (deviceLimitExceeded) {
        DeviceLimitDialog(
            onDismiss = {
                viewModel.dismissDeviceLimitDialog()
                navController.popBackStack()
            },
            onProfile = {
                viewModel.dismissDeviceLimitDialog()
                openUrl("https://provider.example/ru/profile")
            }
        )
    }

    val onCodeChange: (String) -> Unit = { code = it }
    val onBack: () -> Unit = { navController.popBackStack() }
    val onValidate: () -> Unit = {
        if (InputValidator.isValid(code) && code.toIntOrNull() != null) {
            viewModel.validateCode(sessionUuid, code)
        } else {
            // onValidate is a plain callback, so the suspending showSnackbar runs in the
            // remembered composition scope.
            coroutineScope.launch {
                snackbarHostState.showSnackbar(
                    message = invalidCodeMsg,
                    withDismissAction = true
                )
            }
        }
    }

    CodeScreen(
        modifier = modifier,
        windowSizeClass = windowSizeClass,
        snackbarHostState = snackbarHostState,
        validateResult = validateResult,
        email = email,
        code = code,
        onCodeChange = onCodeChange,
        onBackNavigate = onBack,
        onSendCode = onValidate
    )
}
