/*
 * Renders the settings detail pane for the selected settings page, with a vertical divider on its
 * left, a centered title and that page's screen below it. The value of currentPage drives two
 * parallel when expressions. The first picks the title string and the second picks which screen
 * composable to show, so both must list the same pages. A null or unlisted page gets an empty
 * title and a centered placeholder text. The user state, navigation controller and logs view model
 * are only passed on to the screens that use them.
 */
package com.alletia.vpn.ui.component.settings.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.vpn.ui.model.settings.SettingsBottomSheetScreen
import com.alletia.vpn.ui.screen.DebugScreen
import com.alletia.vpn.ui.screen.LanguageSelectionScreen
import com.alletia.vpn.ui.screen.NetworkSettingsScreen
import com.alletia.vpn.ui.screen.ProfileScreen
import com.alletia.vpn.ui.screen.PromocodeScreen
import com.alletia.vpn.ui.screen.SupportScreen
import com.alletia.vpn.ui.util.openEmail
import com.alletia.vpn.ui.util.openUrl
import com.alletia.vpn.ui.viewModel.LogsViewModel

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.debug_title
import alnelix.composeapp.generated.resources.empty
import alnelix.composeapp.generated.resources.network_settings
import alnelix.composeapp.generated.resources.sheet_title_language
import alnelix.composeapp.generated.resources.sheet_title_profile
import alnelix.composeapp.generated.resources.sheet_title_promo_code
import alnelix.composeapp.generated.resources.sheet_title_support

/**
 * The caller's modifier is applied to the inner Column, not to the outer Row, so it shapes only
 * the content area beside the divider.
 */
@Composable
fun ExpandedSettingsContent(modifier: Modifier = Modifier,
                            user: HandlePresentationState<UserProfile>,
                            currentPage: SettingsBottomSheetScreen?,
                            navController: NavHostController,
                            logsViewModel: LogsViewModel) {
    // A null currentPage, or any page not named here, falls to else and gets an empty title
    // string. A newly added page needs an entry here and in the screen when below, or it shows
    // with no title or with the placeholder.
    val sheetTitle = when (currentPage) {
        SettingsBottomSheetScreen.Language -> stringResource(Res.string.sheet_title_language)
        SettingsBottomSheetScreen.Profile -> stringResource(Res.string.sheet_title_profile)
        SettingsBottomSheetScreen.Debug -> stringResource(Res.string.debug_title)
        SettingsBottomSheetScreen.PromoCode -> stringResource(Res.string.sheet_title_promo_code)
        SettingsBottomSheetScreen.Support -> stringResource(Res.string.sheet_title_support)
        SettingsBottomSheetScreen.NetworkSettings -> stringResource(Res.string.network_settings)
        else -> ""
    }

    // The Row places the divider to the left of the content column, which fills the remaining size
    // and centers its children horizontally.
    Row{
        VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        Column(
            modifier = modifier
                .fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title Text is composed for every page, including the empty-title case, so its
            // padding is always part of the layout.
            Text(
                text = sheetTitle,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
            )

            // Each branch hosts one page. Only Profile and NetworkSettings receive the nav
            // controller, only Profile receives the user state, and only Debug receives the logs
            // view model.
            when (currentPage) {
                SettingsBottomSheetScreen.Language -> {
                    LanguageSelectionScreen()
                }

                SettingsBottomSheetScreen.Debug -> {
                    DebugScreen(
                        logsViewModel = logsViewModel
                    )
                }

                SettingsBottomSheetScreen.Profile -> {
                    ProfileScreen(user = user, navController = navController)
                }

                SettingsBottomSheetScreen.PromoCode -> {
                    PromocodeScreen()
                }

                // The top-level openUrl and openEmail functions are passed as references, so
                // SupportScreen starts link and mail actions through callbacks rather than calling
                // them itself.
                SettingsBottomSheetScreen.Support -> {
                    SupportScreen(
                        onOpenUrl = ::openUrl,
                        onOpenEmail = ::openEmail
                    )
                }
                SettingsBottomSheetScreen.NetworkSettings -> {
                    NetworkSettingsScreen(navController = navController)
                }

                else -> {
                    // This is the fallback for a null or unlisted page. It fills the pane and
                    // centers the "empty" string resource in titleMedium style.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = stringResource(Res.string.empty),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
            }
        }
    }
}
