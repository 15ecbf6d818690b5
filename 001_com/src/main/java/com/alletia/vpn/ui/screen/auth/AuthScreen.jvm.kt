/*
 * Lays out the email sign-in step as three stacked layers: the app background, a column with the
 * top bar and the sign-in form, and a snackbar host on top. The screen keeps no state of its own.
 * email, refCode, hasRefCode and sendEmailResult come from the caller and go straight into
 * AuthContent, and every edit goes back out through the matching change callback. The column and
 * the snackbar host both read the same top safe-content inset. Because of that, the snackbar
 * always lands a fixed 64.dp below where the top bar begins, whatever the height of the status bar
 * or cutout.
 */
package com.alletia.vpn.ui.screen.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowSizeClass

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.ui.component.auth.AuthTopBar
import com.alletia.vpn.core.ui.component.background.AppBackground
import com.alletia.vpn.ui.component.auth.authContent.AuthContent
import com.alletia.vpn.ui.screen.confirmConsentSnackbar

/**
 * Stateless screen: the caller owns email, refCode and hasRefCode and must feed the new values
 * back through the change callbacks, or the fields will not update.
 */
@Composable
fun AuthScreen(
    modifier: Modifier = Modifier,
    windowSizeClass: WindowSizeClass,
    snackbarHostState: SnackbarHostState,
    sendEmailResult: HandlePresentationState<String>,
    email: String,
    onEmailChange: (String) -> Unit,
    refCode: String,
    onRefCodeChange: (String) -> Unit,
    hasRefCode: Boolean,
    onHasRefCodeChange: (Boolean) -> Unit,
    onLoginClick: () -> Unit,
) {
    // Box draws children in declaration order, so the background sits underneath and the
    // SnackbarHost, declared last, draws over the column. TopStart alignment pins the snackbar to
    // the top edge.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // As the first child it fills the whole Box behind the column. It is not inside the
        // inset-padded column, so it also covers the area under the status bar or cutout.
        AppBackground()

        // Only the top safe-content inset is applied, so the top bar clears the status bar or
        // cutout. Side and bottom insets are not padded here.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    top = WindowInsets.safeContent
                        .asPaddingValues()
                        .calculateTopPadding()
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the logo color is passed, taken from the theme's onSurface so that it follows
            // the active color scheme. No back action is given here, unlike on the code screen.
            AuthTopBar(
                logoColor = MaterialTheme.colorScheme.onSurface
            )

            // All state and callbacks pass through unchanged.
            AuthContent(
                sendEmailResult = sendEmailResult,
                email = email,
                onEmailChange = onEmailChange,
                refCode = refCode,
                onRefCodeChange = onRefCodeChange,
                hasRefCode = hasRefCode,
                onHasRefCodeChange = onHasRefCodeChange,
                onLoginClick = onLoginClick
            )
        }

        // Placed below the top bar area so snackbars don't cover it
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .padding(
                    top = WindowInsets.safeContent
                        .asPaddingValues()
                        .calculateTopPadding() + 64.dp
                ),
            snackbar = confirmConsentSnackbar
        )
    }
}
