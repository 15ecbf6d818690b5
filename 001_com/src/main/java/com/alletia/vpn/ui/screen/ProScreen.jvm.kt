package com.alletia.vpn.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.window.core.layout.WindowSizeClass
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.vpn.ui.model.pro.ProMessage

/**
 * This JVM actual uses only the modifier and shows an empty box that fills the space. Profile,
 * plans and message are ignored, and onMessageShown, onMoreClick and onLogout are never called.
 */
@Composable
actual fun ProScreen(
    modifier: Modifier,
    windowSizeClass: WindowSizeClass,
    navController: NavHostController,
    userProfile: HandlePresentationState<UserProfile?>,
    plans: HandlePresentationState<List<StoreProduct>>,
    message: ProMessage?,
    onMessageShown: () -> Unit,
    onMoreClick: ((StoreProduct) -> Unit),
    onLogout: () -> Unit,
) {
    Box(modifier = modifier.fillMaxSize())
}
