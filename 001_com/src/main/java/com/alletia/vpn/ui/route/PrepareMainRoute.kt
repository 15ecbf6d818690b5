/*
 * Starts preparation through the view model once, renders StartAppRoute with the collected state,
 * and moves to the home screen when that state becomes Success.
 */
package com.alletia.vpn.ui.route

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.viewModel.PrepareMainViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PrepareMainRoute(
    modifier: Modifier = Modifier,
    rootNavController: NavHostController,
    viewModel: PrepareMainViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // The Unit key runs prepare once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.prepare() }
    // Keyed on state, so the check reruns on each state change; inclusive popUpTo removes the
    // prepare screen from the back stack.
    LaunchedEffect(state) {
        if (state is HandlePresentationState.Success) {
            rootNavController.navigate(Screen.HomeScreen) {
                popUpTo(Screen.PrepareMainScreen) {
                    inclusive = true
                }
            }
        }
    }
    StartAppRoute(
        modifier,
        listOf(state)
    )
}
