/*
 * Lays out the consent confirmation page in three stacked layers: a full-size background, a column
 * holding the top bar and the consent content, and a snackbar host. The two consent flags, their
 * toggles and the accept callback pass unchanged into ConfirmationConsentContent, so every
 * decision stays with the caller. Snackbars come from the caller's SnackbarHostState, so whatever
 * the caller shows there appears over this page.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.safeContent
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.window.core.layout.WindowSizeClass

import com.alletia.vpn.core.ui.component.auth.AuthTopBar
import com.alletia.vpn.feature.confirmation_consent.presentation.component.background.ConsentBackground
import com.alletia.vpn.feature.confirmation_consent.presentation.component.content.ConfirmationConsentContent

/**
 * Both consent flags are owned by the caller; this screen only forwards them and their setter
 * callbacks without changing them.
 */
@Composable
fun ConfirmConsentScreen(
    modifier: Modifier = Modifier,
    windowSizeClass: WindowSizeClass,
    snackbarHostState: SnackbarHostState,
    privacyPolicy: Boolean,
    onSetPrivacyPolicy: () -> Unit,
    useTerms: Boolean,
    onSetUseTerms: () -> Unit,
    onAccept: () -> Unit
) {
    // Children stack in declaration order, so the snackbar host, declared last, draws over the
    // background and content.
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first so it sits beneath everything else, and it takes no inset padding, so it
        // still fills the whole box.
        ConsentBackground()
        // Only the top safe-content inset is applied, keeping the top bar clear of the status bar
        // and cutouts. The sides and bottom are left unpadded.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The logo colour is fixed to white instead of coming from the colour scheme, so it
            // does not change with the theme.
            AuthTopBar(logoColor = Color.White)
            // No modifier is passed, so nothing here sizes or pads the content beyond the column's
            // top inset.
            ConfirmationConsentContent(
                privacyPolicy = privacyPolicy,
                onSetPrivacyPolicy = onSetPrivacyPolicy,
                useTerms = useTerms,
                onSetUseTerms = onSetUseTerms,
                onAccept = onAccept
            )
        }

        // Snackbars appear 64.dp below the top safe-content inset
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.padding(
                top = WindowInsets
                    .safeContent
                    .asPaddingValues()
                    .calculateTopPadding() + 64.dp
            ),
            snackbar = confirmConsentSnackbar
        )
    }
}
