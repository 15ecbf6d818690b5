/*
 * Draws the navigation column of the large-tablet settings layout as one scrollable list. Rows
 * either open an external link or report a chosen page through onChangeCurrentPage. This
 * composable keeps no selection state: the caller owns currentPage and passes it back in. A click
 * only reports the screen, and the highlight moves once the caller recomposes with the new value.
 * Below the page rows come the legal block, logout and the app version.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component.adaptive.SettingsLargeTabletContent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.vpn.feature.settings.presentation.settings.component.AppVersionText
import com.alletia.vpn.feature.settings.presentation.settings.component.LegalBlock
import com.alletia.vpn.feature.settings.presentation.settings.component.LogoutButton
import com.alletia.vpn.feature.settings.presentation.settings.component.SettingsRowItem
import com.alletia.vpn.ui.model.settings.SettingsBottomSheetScreen
import com.alletia.vpn.ui.modifiers.verticalColumnScrollbar
import com.alletia.vpn.ui.util.openUrl

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.dns
import alnelix.composeapp.generated.resources.debug_title
import alnelix.composeapp.generated.resources.ic_chat
import alnelix.composeapp.generated.resources.ic_logs
import alnelix.composeapp.generated.resources.language_title
import alnelix.composeapp.generated.resources.network_settings
import alnelix.composeapp.generated.resources.our_telegram
import alnelix.composeapp.generated.resources.profile_title
import alnelix.composeapp.generated.resources.promo
import alnelix.composeapp.generated.resources.promo_code
import alnelix.composeapp.generated.resources.read_us_on_telegram
import alnelix.composeapp.generated.resources.translate
import alnelix.composeapp.generated.resources.user

/**
 * Left pane of the large-tablet settings layout. Each page row passes selected when currentPage
 * equals its screen, so a null currentPage leaves every row unselected.
 */
@Composable
fun SettingsLargeTabletLeftContent(
    modifier: Modifier = Modifier,
    rootNavController: NavHostController,
    currentPage: SettingsBottomSheetScreen?,
    onChangeCurrentPage: (SettingsBottomSheetScreen) -> Unit,
    userProfile: HandlePresentationState<UserProfile>,
    onLogout: () -> Unit
) {
    // rememberScrollState keeps the offset across recompositions, and the same state goes to both
    // verticalScroll and the scrollbar so the thumb follows the real scroll position; separate
    // states would leave the bar out of step with the content.
    val scrollState = rememberScrollState()

    // The caller's modifier comes first in the chain, so its size or padding applies before
    // fillMaxSize. The transparent track colour means only the thumb shows, and endPadding is
    // passed as 0f.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .verticalColumnScrollbar(
                scrollState,
                scrollBarTrackColor = Color.Transparent,
                scrollBarColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                endPadding = 0f
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This link row hardcodes selected to false and never calls onChangeCurrentPage, so it
        // cannot be highlighted or change the other pane. It also has no icon and centres its
        // content, unlike the page rows below.
        SettingsRowItem(
            modifier = Modifier.fillMaxWidth(),
            selected = false,
            horizontalArrangement = Arrangement.Center,
            title = stringResource(Res.string.read_us_on_telegram),
            onClick = {
                openUrl("https://t.me/example_channel")
            }
        )

        // Each page row pairs a screen in its selected check with the same screen in its onClick.
        // Keep the two matching when adding or editing a row, or the row will highlight for a
        // different page than it opens. For example, currentPage = Debug makes only the Debug row
        // selected.
        SettingsRowItem(
            modifier = Modifier.fillMaxWidth(),
            icon = Res.drawable.ic_chat,
            title = stringResource(Res.string.our_telegram),
            selected = currentPage == SettingsBottomSheetScreen.Support,
            onClick = {
                onChangeCurrentPage(SettingsBottomSheetScreen.Support)
            }
        )

        SettingsRowItem(
            modifier = Modifier.fillMaxWidth(),
            icon = Res.drawable.ic_logs,
            title = stringResource(Res.string.debug_title),
            selected = currentPage == SettingsBottomSheetScreen.Debug,
            onClick = {
                onChangeCurrentPage(SettingsBottomSheetScreen.Debug)
            }
        )

        // The named arguments appear in a different order from the row above, which changes
        // nothing; the screen compared in selected still matches the one passed on click.
        SettingsRowItem(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(Res.string.network_settings),
            icon = Res.drawable.dns,
            selected = currentPage == SettingsBottomSheetScreen.NetworkSettings,
            onClick = {
                onChangeCurrentPage(SettingsBottomSheetScreen.NetworkSettings)
            }
        )

        SettingsRowItem(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(Res.string.profile_title),
            icon = Res.drawable.user,
            selected = currentPage == SettingsBottomSheetScreen.Profile,
            onClick = {
                onChangeCurrentPage(SettingsBottomSheetScreen.Profile)
            }
        )

        SettingsRowItem(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(Res.string.language_title),
            selected = currentPage == SettingsBottomSheetScreen.Language,
            icon = Res.drawable.translate,
            onClick = {
                onChangeCurrentPage(SettingsBottomSheetScreen.Language)
            }
        )

        // This is the last page row; every selectable screen in this column is one of the six rows
        // starting at Support.
        SettingsRowItem(
            modifier = Modifier.fillMaxWidth(),
            icon = Res.drawable.promo,
            selected = currentPage == SettingsBottomSheetScreen.PromoCode,
            title = stringResource(Res.string.promo_code),
            onClick = {
                onChangeCurrentPage(SettingsBottomSheetScreen.PromoCode)
            }
        )

        // The remaining items sit after the page rows and do not touch currentPage.
        LegalBlock()

        // onLogout is forwarded unchanged, so any confirmation or sign-out work happens in
        // LogoutButton or the caller, not here.
        LogoutButton(
            onLogout = onLogout
        )
        AppVersionText()
    }
}
