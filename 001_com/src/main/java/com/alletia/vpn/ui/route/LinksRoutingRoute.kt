/*
 * Connects the routing-links screen to its view model. It collects the link list and the add-link
 * state, and keeps the typed text locally. On first composition it asks the view model to load the
 * links. After each add-link state change, success clears the field and focus, and an error shows
 * a dismissible snackbar. Everything is passed on to LinksRoutingScreen.
 */
package com.alletia.vpn.ui.route

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.routing.domain.model.LinkRoutingError
import com.alletia.vpn.ui.screen.LinksRoutingScreen
import com.alletia.vpn.ui.viewModel.RoutingLinksViewModel
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.getString
import org.koin.compose.viewmodel.koinViewModel
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.invalid_url
import alnelix.composeapp.generated.resources.link_already_added

@Composable
fun LinksRoutingRoute(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    viewModel: RoutingLinksViewModel = koinViewModel(),
) {
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    val routingLinks by viewModel.routingLinks.collectAsState()
    val addLinkState by viewModel.addLinkState.collectAsState()
    // The input text lives only in this route and is reset solely by a Success state.
    var textFieldValue by remember { mutableStateOf("") }

    // The Unit key makes the load run once when the route enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.getRoutingLinks()
    }

    // The effect restarts whenever addLinkState changes, so each new state is handled once.
    LaunchedEffect(addLinkState) {
        when (val state = addLinkState) {
            is HandlePresentationState.Success -> {
                textFieldValue = ""
                focusManager.clearFocus()
            }
            is HandlePresentationState.Error -> {
                // Errors are matched by message text; known ones become localized strings, and any
                // other message is shown unchanged.
                val errorMessage = when(state.message) {
                    LinkRoutingError.LinkAlreadyExist.message -> getString(Res.string.link_already_added)
                    LinkRoutingError.InvalidUrl.message -> getString(Res.string.invalid_url)
                    else -> state.message
                }

                // The route's own scope keeps the snackbar showing even if a new addLinkState
                // cancels and restarts this effect.
                coroutineScope.launch {
                    snackbarHostState.showSnackbar(
                        message = errorMessage,
                        withDismissAction = true
                    )
                }
            }
            else -> Unit
        }
    }

    LinksRoutingScreen(
        modifier = modifier,
        navController = navController,
        routingLinks = routingLinks,
        addLinkState = addLinkState,
        textFieldValue = textFieldValue,
        onTextFieldValueChange = { textFieldValue = it },
        snackbarHostState = snackbarHostState,
        viewModel = viewModel
    )
}
