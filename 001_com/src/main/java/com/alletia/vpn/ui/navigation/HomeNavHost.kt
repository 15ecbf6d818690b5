/*
 * Builds the nested navigation graph for the home area by mapping each type-safe Screen
 * destination to its route composable. View models are resolved before the NavHost, and the
 * collected user is passed down to Home, Settings and Pro. Settings and Pro also receive the outer
 * rootNavController, while every destination receives the inner navController.
 */
package com.alletia.vpn.ui.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.alletia.vpn.ui.route.DomainZoneRoute
import com.alletia.vpn.ui.route.GeositeBlockRoute
import com.alletia.vpn.ui.route.HomeRoute
import com.alletia.vpn.ui.route.LinksRoutingRoute
import com.alletia.vpn.ui.route.ProRoute
import com.alletia.vpn.ui.route.SettingsRoute
import com.alletia.vpn.ui.screen.DnsScreen
import com.alletia.vpn.ui.screen.RoutingSettingsScreen
import com.alletia.vpn.ui.viewModel.HomeViewModel
import com.alletia.vpn.ui.viewModel.LogsViewModel
import com.alletia.vpn.ui.viewModel.UserViewModel
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun HomeNavHost(
    rootNavController: NavHostController,
    navController: NavHostController = rememberNavController(),
) {
    // Resolved outside the NavHost, so they come from the enclosing ViewModelStoreOwner and are
    // shared by all destinations instead of being scoped to each back stack entry.
    val homeViewModel: HomeViewModel = koinViewModel()
    val userViewModel: UserViewModel = koinViewModel()
    val logsViewModel: LogsViewModel = koinViewModel()
    // Collected once so every destination renders the same user; refresh() on entering Settings or
    // Pro updates all of them.
    val user by userViewModel.user.collectAsState()

    // Enter and exit transitions are None, so switching destinations happens instantly without
    // animation.
    NavHost(
        navController = navController,
        startDestination = Screen.HomeScreen,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None }
    ) {
        // Start destination; it reuses the shared homeViewModel, so its state survives navigating
        // to other destinations and back.
        composable<Screen.HomeScreen> {
            HomeRoute(
                navController = navController,
                user = user,
                viewModel = homeViewModel
            )
        }

        // Settings is the only destination given logsViewModel, passed as the shared instance from
        // above.
        composable<Screen.Settings> {
            SettingsRoute(
                rootNavController = rootNavController,
                navController = navController,
                user = user,
                onRefreshUser = { userViewModel.refresh() },
                logsViewModel = logsViewModel,
            )
        }

        composable<Screen.Pro> {
            ProRoute(
                rootNavController = rootNavController,
                navController = navController,
                user = user,
                onRefreshUser = { userViewModel.refresh() }
            )

        }
        // From here on, destinations take only the inner navController and get no user state or
        // view model from this host.
        composable<Screen.DNS> {
            DnsScreen(navController = navController)

        }
        composable<Screen.RoutingSettingsScreen> {
            RoutingSettingsScreen(navController = navController)
        }


        composable<Screen.RoutingLinksScreen> {
            LinksRoutingRoute(navController = navController)
        }

        composable<Screen.DomainZoneScreen> {
            DomainZoneRoute(navController = navController)
        }
        composable<Screen.GeositeBlock> {
            GeositeBlockRoute(navController = navController)

        }

    }
}
