/*
 * Builds the settings route from the window size, a locally held bottom-sheet page and a logout
 * action, and passes them to SettingsScreen. The profile is refreshed once on entry. Logout runs
 * in a coroutine and moves the root navigator to the consent screen only when the view model
 * reports success.
 */
package com.alletia.vpn.ui.route

import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.vpn.ui.model.settings.SettingsBottomSheetScreen
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.screen.SettingsScreen
import com.alletia.vpn.ui.viewModel.LogsViewModel
import com.alletia.vpn.ui.viewModel.SettingsViewModel
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SettingsRoute(
    modifier: Modifier = Modifier,
    rootNavController: NavHostController,
    navController: NavHostController,
    user: HandlePresentationState<UserProfile>,
    onRefreshUser: () -> Unit,
    logsViewModel: LogsViewModel,
    settingsViewModel: SettingsViewModel = koinViewModel<SettingsViewModel>(),
) {
    val coroutineScope = rememberCoroutineScope()
    val windowSizeClass = currentWindowAdaptiveInfo().windowSizeClass
    // Starts as null and changes only through onChangeCurrentPage. It survives recomposition but
    // not leaving composition.
    var currentPage by remember { mutableStateOf<SettingsBottomSheetScreen?>(null) }

    // Keyed on Unit, so the refresh runs once when the route enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { onRefreshUser() }

    SettingsScreen(
        modifier = modifier,
        windowSizeClass = windowSizeClass,
        rootNavController = rootNavController,
        navController = navController,
        currentPage = currentPage,
        onChangeCurrentPage = { currentPage = it },
        userProfile = user,
        logsViewModel = logsViewModel,
        onLogout = {
            coroutineScope.launch {
                // The call is cancelled if the route leaves composition. On false nothing
                // navigates and the user stays here.
                val isSuccess = settingsViewModel.logout()
                if (isSuccess) {
                    // Clear the whole back stack before showing the consent screen
                    rootNavController.navigate(Screen.ConsentConfirmScreen) {
                        popUpTo(0) {
                            // Inclusive also removes the matched entry, so back cannot return to
                            // an earlier screen.
                            inclusive = true
                        }
                    }
                }
            }
        }
    )
}
