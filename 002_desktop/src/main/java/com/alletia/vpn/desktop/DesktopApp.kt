/*
 * Runs the desktop shell of the app: a tray icon that lives for the whole application, and a
 * borderless, fixed-size window that can be closed and reopened. Two remembered values outside the
 * window, isOpen and focusRequest, drive whether the window exists and whether it is brought
 * forward. The tray items, the tray action, the title bar and the single-instance activation
 * stream all write to them. Inside the window, StartAppViewModel loads startup state, and an
 * effect turns that state into the start destination once all of it is ready. LanguageViewModel
 * drives a locale switch that rebuilds the content through a key.
 */
package com.alletia.vpn.desktop

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.window.WindowDraggableArea
import androidx.compose.material.LocalRippleConfiguration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.rememberTrayState
import androidx.compose.ui.window.rememberWindowState
import androidx.navigation.compose.rememberNavController
import com.alletia.vpn.desktop.singleinstance.SingleInstanceGuard
import com.alletia.vpn.ui.App
import com.alletia.vpn.ui.component.common.TitleBar
import com.alletia.vpn.ui.component.tray.CustomTray
import com.alletia.vpn.ui.component.tray.TrayMenuItem
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.util.HighlightIndication
import com.alletia.vpn.ui.viewModel.LanguageViewModel
import com.alletia.vpn.ui.viewModel.StartAppViewModel
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.sirius_logo_icon
import alnelix.composeapp.generated.resources.tray_exit
import alnelix.composeapp.generated.resources.tray_show_app
import alnelix.composeapp.generated.resources.windows_app_ic
import java.util.Locale
import com.alletia.shared.core.common.model.HandlePresentationState

@Composable
fun ApplicationScope.desktopApp(exitApplication: () -> Unit) {
    run {
        // Remembered outside the Window, so size, position and the minimized flag survive a close
        // and reopen. Resizing is off, so the window keeps 760 by 740 dp.
        val windowState = rememberWindowState(
            size = DpSize(760.dp, 740.dp)
        )
        val trayState = rememberTrayState()
        // Closing the window only sets this to false and removes the Window, so startup work and
        // screen state restart on reopen. The app exits only through the tray Exit item.
        var isOpen by remember { mutableStateOf(true) }
        // This is a counter, not a flag, so every activation changes the key of the focus effect
        // and runs it again, even when the window is already open.
        var focusRequest by remember { mutableIntStateOf(0) }

        // The same painter serves as both the tray icon and the window icon.
        val iconPainter = painterResource(Res.drawable.windows_app_ic)
        val showAppTitle = stringResource(Res.string.tray_show_app)
        val exitTitle = stringResource(Res.string.tray_exit)
        // This is keyed on the localized titles, so the tray menu is rebuilt when the language
        // changes them.
        val trayMenuItems = remember(showAppTitle, exitTitle) {
            // Show app only sets isOpen. It reopens a closed window but does not bring an already
            // open one forward, because only activations from another launch bump focusRequest.
            listOf(
                TrayMenuItem(
                    title = showAppTitle,
                    icon = Res.drawable.sirius_logo_icon,
                    onClick = { isOpen = true },
                ),
                TrayMenuItem(
                    title = exitTitle,
                    onClick = { exitApplication() },
                ),
            )
        }

        // Another launch of the app asks this instance to show its window
        LaunchedEffect(Unit) {
            // collect does not return while the flow keeps emitting, so this listener stays active
            // as long as desktopApp is composed, including while the window is closed.
            SingleInstanceGuard.activationRequests.collect {
                isOpen = true
                focusRequest++
            }
        }

        // Declared outside the if, so the tray stays while the window is closed. onAction sets
        // isOpen just like the Show app item.
        CustomTray(
            icon = iconPainter,
            items = trayMenuItems,
            tooltip = "SiriusVPN",
            state = trayState,
            onAction = { isOpen = true }
        )

        // When isOpen turns false the Window leaves composition, which disposes the window along
        // with everything remembered and launched inside it.
        if (isOpen)
            // undecorated drops the system title bar, so the TitleBar below supplies hide and
            // close, and WindowDraggableArea makes it the drag handle. A system close request also
            // only hides.
            Window(
                state = windowState,
                icon = iconPainter,
                title = "SiriusVPN",
                undecorated = true,
                resizable = false,
                onCloseRequest = { isOpen = false }
            ) {
                val startAppViewModel = koinViewModel<StartAppViewModel>()
                val languageViewModel = koinViewModel<LanguageViewModel>()

                val isAuth by startAppViewModel.isAuth.collectAsState()
                val consentPrivacy by startAppViewModel.consentPrivacy.collectAsState()
                val config by startAppViewModel.config.collectAsState()
                val startProxy by startAppViewModel.startProxy.collectAsState()
                val appUpdateStatus by startAppViewModel.appUpdateStatus.collectAsState()
                // This is a new list built on every recomposition from the current config and
                // startProxy. The readiness effect keys on both values, so it restarts with a
                // fresh list whenever either changes.
                val states = listOf(
                    config,
                    startProxy,
                )

                val currentLanguage by languageViewModel.currentLanguage.collectAsState()
                // Starts at 0 and only grows, so each value is a new key for the content below.
                var appRecompose by remember { mutableIntStateOf(0) }

                // Only the readiness effect replaces it. It lives inside the Window, so every
                // reopen starts again from StartAppScreen.
                var startDestination by remember { mutableStateOf<Screen>(Screen.StartAppScreen) }
                // Kept outside the language key, so a rebuild keeps the current screen instead of
                // going back to the start destination.
                val navController = rememberNavController()

                // This runs each time the window enters composition, so startApp is called again
                // after every reopen.
                LaunchedEffect(Unit) {
                    // startApp sits outside key(appRecompose), so a language switch does not run
                    // it again.
                    startAppViewModel.startApp()
                }

                // Keyed on the counter, so each increment cancels any running body and starts it
                // afresh.
                LaunchedEffect(focusRequest) {
                    // Zero means no activation has come in, so the first showing of the window
                    // does not force focus. A window rebuilt after an activation sees a value
                    // above zero and is brought forward.
                    if (focusRequest > 0) {
                        // The window is restored from minimized first, because raising a minimized
                        // window leaves it hidden.
                        windowState.isMinimized = false
                        // window here is the AWT window behind this composable, which the Window
                        // content scope exposes.
                        window.toFront()
                        window.requestFocus()
                    }
                }

                // Собирает актуальный стартовый экран после окончания старта приложения
                LaunchedEffect(isAuth, consentPrivacy, config, startProxy, appUpdateStatus) {
                    // Null means the value is not loaded yet. Until everything is loaded and
                    // config and startProxy are Success, startDestination stays StartAppScreen.
                    if (
                        states.all { it is HandlePresentationState.Success }
                        && isAuth != null
                        && consentPrivacy != null
                        && appUpdateStatus != null
                    ) {
                        // For example, consentPrivacy false with isAuth true gives
                        // ConsentConfirmScreen, and consentPrivacy true with isAuth false gives
                        // AuthScreen. If a state later stops being Success, the last destination
                        // stays.
                        startDestination = when {
                            // Consent is checked before auth, so a signed-in user who has not
                            // accepted the privacy terms still gets the consent screen.
                            consentPrivacy == false -> Screen.ConsentConfirmScreen

                            // isAuth is already known to be non-null, so else covers only isAuth
                            // false.
                            isAuth == true -> Screen.PrepareMainScreen

                            else -> Screen.AuthScreen
                        }
                    }
                }

                // Keyed on the language text, so picking the language that is already current does
                // not rerun it.
                LaunchedEffect(currentLanguage) {
                    // An empty language is skipped, so the current default locale is kept.
                    if (currentLanguage.isNotEmpty()) {
                        // This changes the JVM-wide default locale. Bumping appRecompose then
                        // rebuilds the keyed content so strings are resolved again.
                        Locale.setDefault(Locale(currentLanguage))
                        appRecompose++
                    }
                }

                // Everything inside this window uses HighlightIndication for press feedback, and
                // the null ripple configuration turns the Material ripple off.
                CompositionLocalProvider(
                    LocalIndication provides HighlightIndication,
                    LocalRippleConfiguration provides null
                ) {
                    // Changing the key rebuilds the content after a language switch
                    key(appRecompose) {
                        Column {
                            // Only the title bar is wrapped, so the window drags from there and
                            // not from the screens below.
                            WindowDraggableArea {
                                TitleBar(
                                    onHide = { windowState.isMinimized = true },
                                    onClose = {
                                        isOpen = false
                                    }
                                )
                            }
                            // claimUpdatePrompt is a bound reference, so App can call
                            // claimAppUpdatePrompt without holding the view model.
                            App(
                                startDestination = startDestination,
                                states = states,
                                appUpdateStatus = appUpdateStatus,
                                claimUpdatePrompt = startAppViewModel::claimAppUpdatePrompt,
                                navController = navController,
                            )
                        }
                    }
                }
            }
    }
}
