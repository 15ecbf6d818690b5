/*
 * Shows the routing URL exceptions page as a Scaffold: a title bar, the link list in the content
 * area and a link entry block pinned as the bottom bar. Pressing add calls
 * viewModel.addRoutingLink with the current text. Nothing here clears the field afterwards, so any
 * reset is up to the caller through textFieldValue. addLinkState only drives the entry block's
 * loading flag: Loading sets it, and every other state clears it. The list component also receives
 * the view model directly, so its own actions go to the same instance.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeGestures
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.domain.vpn.routing.model.LinkRoutingInfo
import com.alletia.vpn.core.ui.component.TopBar.TitleTopBar
import com.alletia.vpn.feature.settings.presentation.links.component.EnterLinkBlock
import com.alletia.vpn.feature.settings.presentation.links.component.RoutingLinksContent
import com.alletia.vpn.ui.viewModel.RoutingLinksViewModel

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.routing_url_exceptions

/**
 * Text field value, list and add states are hoisted to the caller; this screen only renders them
 * and passes the text, as it stands when the button is pressed, to the view model.
 */
@Composable
fun LinksRoutingScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    routingLinks: HandlePresentationState<List<LinkRoutingInfo>>,
    addLinkState: HandlePresentationState<Unit>,
    textFieldValue: String,
    onTextFieldValueChange: (String) -> Unit,
    snackbarHostState: SnackbarHostState,
    viewModel: RoutingLinksViewModel,
) {
    // Background comes before systemBarsPadding in the chain, so the colour also fills the area
    // under the system bars while the content is inset. Only the top and bottom of the
    // safe-gesture inner padding are applied below; horizontal insets give way to fixed 20.dp
    // margins.
    Scaffold(
        modifier = modifier.background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .systemBarsPadding(),
        topBar = {
            TitleTopBar(
                title = stringResource(Res.string.routing_url_exceptions),
                onBack = { navController.popBackStack() }
            )
        },
        bottomBar = {
            EnterLinkBlock(
                modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp).padding(horizontal = 20.dp),
                isLoading = addLinkState is HandlePresentationState.Loading,
                value = textFieldValue,
                onValueChange = { onTextFieldValueChange(it) },
                onAddClick = {
                    viewModel.addRoutingLink(textFieldValue)
                }
            )
        },
        contentWindowInsets = WindowInsets.safeGestures,
        content = { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding(),
                    )
            ) {
                // The list gets the whole HandlePresentationState, so it, not this screen, chooses
                // the loading and error views. Its 20.dp side padding matches the horizontal
                // margins of the entry block below.
                RoutingLinksContent(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 20.dp),
                    links = routingLinks,
                    viewModel = viewModel
                )
                // Hosted inside the content box rather than in Scaffold's snackbar slot, so the
                // inner bottom padding, which includes the bottom bar, keeps snackbars above the
                // link entry block. Placed after the list so it is drawn over it.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter)
                        .padding(bottom = 12.dp)
                        .padding(horizontal = 20.dp),
                    snackbar = linksRoutingSnackbar
                )
            }
        })
}
