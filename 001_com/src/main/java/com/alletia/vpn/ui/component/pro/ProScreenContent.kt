/*
 * Chooses what the subscription screen shows from two presentation states: the user profile and
 * the list of store products. The branches of the when are checked in order, so a banned profile
 * wins over everything, then the plan grid, then errors, then a spinner. Logout and product taps
 * are passed up through the callbacks.
 */
package com.alletia.vpn.ui.component.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.core.domain.model.billingApi.isBanned
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.vpn.core.ui.component.errorHandle.ErrorHandleBlock
import com.alletia.vpn.ui.component.common.UserBannedBlock

@Composable
fun ProScreenContent(
    modifier: Modifier = Modifier,
    userProfile: HandlePresentationState<UserProfile>,
    plans: HandlePresentationState<List<StoreProduct>>,
    onMoreClick: (StoreProduct) -> Unit,
    onLogout: () -> Unit,
) {
    // Kept in profile-then-plans order, so the error branch passes errors to ErrorHandleBlock in
    // that order.
    val states = listOf(userProfile, plans)
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The safe cast means a profile that is not Success never counts as banned, and falls
        // through to the later branches.
        when {
            (userProfile as? HandlePresentationState.Success)?.data?.isBanned() == true -> {
                UserBannedBlock(
                    modifier = Modifier.padding(20.dp),
                    onLogout = onLogout,
                )
            }

            // Both states must be Success, and the smart cast lets plans.data be read without
            // casting.
            plans is HandlePresentationState.Success && userProfile is HandlePresentationState.Success -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                ) {
                    FlowRow(
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                    ) {
                        // One PlanCard per product, in list order. An empty list leaves an empty
                        // scrollable area.
                        plans.data.forEach { listPlan ->
                            PlanCard(
                                product = listPlan,
                                onMoreClick = onMoreClick
                            )
                        }
                    }
                }
            }

            // Reached only when the states are not both Success. For example, a profile Error with
            // plans not yet loaded shows the error block with that one error.
            states.any { it is HandlePresentationState.Error } -> {
                ErrorHandleBlock(
                    modifier = Modifier.padding(20.dp),
                    errors = states
                        .filterIsInstance<HandlePresentationState.Error>(),
                )
            }

            else -> {
                // Covers states that are neither Success nor Error, such as a Success profile
                // while the plans are still pending.
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 4.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    strokeCap = StrokeCap.Round,
                )
            }
        }
    }
}
