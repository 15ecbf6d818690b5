/*
 * Runs the sign-in flow as its own navigation graph: it opens on the auth screen, moves to the
 * code screen with a typed session id and email, and only the code screen also receives the outer
 * controller.
 */
package com.alletia.vpn.ui.navigation

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.toRoute

import com.alletia.vpn.ui.route.auth.AuthRoute
import com.alletia.vpn.ui.route.auth.CodeRoute

/**
 * By default navController is a new controller remembered across recompositions, separate from
 * rootNavController.
 */
@Composable
fun AuthNavHost(
    rootNavController: NavHostController,
    navController: NavHostController = rememberNavController()
) {
    // Both transitions are None, so screens in this graph switch without animation.
    NavHost(
        navController = navController,
        startDestination = Screen.AuthScreen,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
    ) {
        composable<Screen.AuthScreen> {
            AuthRoute(navController = navController)
        }

        // toRoute rebuilds the typed CodeScreen from the entry's arguments, so sessionUuid and
        // email arrive as passed when navigating here.
        composable<Screen.CodeScreen> { backStackEntry ->
            val screen = backStackEntry.toRoute<Screen.CodeScreen>()
            CodeRoute(
                rootNavController = rootNavController,
                navController = navController,
                sessionUuid = screen.sessionUuid,
                email = screen.email
            )
        }
    }
}
