/*
 * Lays out the code-entry step of sign-in: the app background, a column with the top bar and the
 * code form, and a snackbar host above both. validateResult, email and code come from the caller
 * and go straight into CodeContent. Typing goes back through onCodeChange, the form's next action
 * calls onSendCode, and the top bar's action calls onBackNavigate, so the caller owns both the
 * code value and where each action leads.
 */
package com.alletia.vpn.ui.screen.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowSizeClass

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.ui.component.auth.AuthTopBar
import com.alletia.vpn.core.ui.component.background.AppBackground
import com.alletia.vpn.ui.component.auth.codeContent.CodeContent
import com.alletia.vpn.ui.screen.confirmConsentSnackbar

/**
 * The caller's modifier is applied only to the outer Box.
 */
@Composable
fun CodeScreen(
    modifier: Modifier = Modifier,
    windowSizeClass: WindowSizeClass,
    snackbarHostState: SnackbarHostState,
    validateResult: HandlePresentationState<Boolean>,
    email: String,
    code: String,
    onCodeChange: (String) -> Unit,
    onBackNavigate: () -> Unit,
    onSendCode: () -> Unit
) {
    // Box stacks its children in order: background first, then the screen content, then the
    // snackbar.
    Box(modifier = modifier.fillMaxSize()) {
        // As the first child it fills the Box behind everything. It sits outside the padded
        // column, so it also covers the area under the top inset.
        AppBackground()

        // Only the top safe-content inset is applied; sides and bottom are not padded here.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding())
        ) {
            // The trailing lambda handed to the top bar only forwards to onBackNavigate. It does
            // not navigate itself.
            AuthTopBar(logoColor = MaterialTheme.colorScheme.onSurface) { onBackNavigate() }

            // onSendCode takes no arguments, so the code reaches the caller only through earlier
            // onCodeChange calls. The caller must already hold the latest code when the next
            // action fires.
            CodeContent(
                validateResult = validateResult,
                email = email,
                code = code,
                onCodeChange = onCodeChange,
                onNextClick = {
                    onSendCode()
                }
            )
        }

        // Drawn after the Column, so it sits above the content. It is placed by the same top
        // safe-content inset plus 64.dp, so it appears that far below the inset instead of at the
        // Box's top edge.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.padding(top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding() + 64.dp),
            snackbar = confirmConsentSnackbar
        )
    }
}
