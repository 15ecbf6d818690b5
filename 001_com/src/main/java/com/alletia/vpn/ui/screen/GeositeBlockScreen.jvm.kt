/*
 * Frames the geosite exclusion list as a top bar with back navigation above GeositeBlockContent.
 * That component receives the ad-block items, the identifiers already excluded and the click
 * callback unchanged. Nothing is computed here: the caller's onClick decides what a click does to
 * excludedGeosites, and the caller passes the updated list back in.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeContent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.alletia.vpn.core.ui.component.TopBar.TitleTopBar
import com.alletia.vpn.ui.component.settings.geositeBlock.GeositeBlockContent
import com.alletia.vpn.ui.model.settings.geositeBlock.AdBlockItem
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.exclude_geosite

/**
 * Everything shown comes from the parameters and the theme, and nothing is remembered here. A
 * changed exclusion list therefore appears only when the caller passes a new one.
 */
@Composable
fun GeositeBlockScreen(
    modifier: Modifier = Modifier,
    navController: NavHostController,
    adsBlock: List<AdBlockItem>,
    excludedGeosites: List<String>,
    onClick: (String) -> Unit
) {
    // Background is applied before padding, so the color also fills the safe-content inset areas.
    // Only the top and bottom insets are padded; horizontal insets are not.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(
                top = WindowInsets.safeContent.asPaddingValues().calculateTopPadding(),
                bottom = WindowInsets.safeContent.asPaddingValues().calculateBottomPadding()
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Back pops one entry off the caller's navigation stack; this screen keeps no state of its
        // own.
        TitleTopBar(
            title = stringResource(Res.string.exclude_geosite),
            onBack = { navController.popBackStack() }
        )
        // Gets a fresh Modifier, so the caller's modifier only affects the Column. Inside the
        // Column, fillMaxSize takes the height left below the top bar.
        GeositeBlockContent(
            modifier = Modifier.fillMaxSize(),
            adsBlockList = adsBlock,
            excludedGeosites = excludedGeosites,
            onClick = onClick
        )
    }
}
