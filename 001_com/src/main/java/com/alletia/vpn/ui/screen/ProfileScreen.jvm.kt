/*
 * Shows the user's profile, choosing by the state of user between the profile content, an error
 * block and a loading spinner. Content is anchored to the top centre of the full-size Box, while
 * the error block and the spinner are centred in it.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.feature.subscription.domain.model.CurrentTariff
import com.alletia.vpn.core.ui.component.errorHandle.ErrorHandleBlock
import com.alletia.vpn.feature.settings.presentation.profile.component.ProfileScreenContent
import com.alletia.vpn.ui.util.openUrl

@Composable
fun ProfileScreen(
    modifier: Modifier = Modifier,
    user: HandlePresentationState<UserProfile>,
    currentTariff: HandlePresentationState<CurrentTariff?>? = null,
    navController: NavHostController
) {

    Box(
        modifier = modifier.fillMaxSize()
    ) {
        // Only Success and Error are matched, and every other state falls through to the spinner.
        // A new kind of HandlePresentationState therefore shows a spinner unless it gets its own
        // branch here.
        when (user) {
            is HandlePresentationState.Success -> {
                // The manage-subscription action is passed only when the user has a non-null
                // subscriptionStatus. Otherwise it is null, which leaves ProfileScreenContent
                // without that action.
                ProfileScreenContent(
                    modifier = Modifier.align(Alignment.TopCenter),
                    userProfile = user.data,
                    currentTariff = null,
                    onManageSubscription = if (user.data.subscriptionStatus != null) {
                        { openUrl("https://vpnapp.example/ru/profile") }
                    } else null,
                    navController = navController
                )
            }
            is HandlePresentationState.Error -> {
                // The failed state itself is passed as the only entry of the errors list.
                ErrorHandleBlock(
                    modifier = Modifier.align(Alignment.Center).padding(20.dp),
                    errors = listOf(user)
                )
            }
            else -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp).align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 4.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    strokeCap = StrokeCap.Round
                )
            }
        }
    }
}
