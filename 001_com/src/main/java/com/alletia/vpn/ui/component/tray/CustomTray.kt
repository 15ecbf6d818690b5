/*
 * Shows a system tray icon whose menu is a Compose dialog window rather than a native popup.
 * CustomTray builds one AWT TrayIcon, registers it and a mouse listener in a DisposableEffect, and
 * forwards the TrayState notification flow to the icon's balloon messages. A right release stores
 * a screen point in menuAnchor, and while it is non-null and items exist, TrayMenuWindow composes
 * a dialog placed by menuPosition, which uses workAreaAt to keep it on screen. Every dismissal
 * path clears the anchor and stamps lastMenuClosedAt, which the listener reads so the same click
 * does not reopen the menu.
 */
package com.alletia.vpn.ui.component.tray

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.DialogModalityType
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.Notification
import androidx.compose.ui.window.TrayState
import androidx.compose.ui.window.WindowDecoration
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.isTraySupported
import androidx.compose.ui.window.rememberDialogState
import androidx.compose.ui.window.rememberTrayState
import com.alletia.vpn.core.design_system.theme.SiriusAppTheme
import java.awt.GraphicsEnvironment
import java.awt.MouseInfo
import java.awt.Point
import java.awt.Rectangle
import java.awt.SystemTray
import java.awt.Toolkit
import java.awt.TrayIcon
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.SwingUtilities
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Tray icon with a custom context menu.
 *
 * A left click closes the menu and fires [onAction]. A right click opens a borderless [DialogWindow]
 * anchored at the cursor. The menu is dismissed when its window loses focus, on Escape, or on the
 * next right click on the icon.
 */
@Composable
fun ApplicationScope.CustomTray(
    icon: Painter,
    items: List<TrayMenuItem>,
    tooltip: String? = null,
    state: TrayState = rememberTrayState(),
    onAction: () -> Unit = {},
) {
    // Without tray support nothing is registered, and the warning runs from a SideEffect, so it
    // prints after each composition rather than during it.
    if (!isTraySupported) {
        SideEffect {
            System.err.println(
                "Tray is not supported on the current platform. Use the global property `isTraySupported` to check.",
            )
        }
        return
    }

    // The listener is created once, so it reads onAction through this holder to call the latest
    // lambda without being registered again.
    val currentOnAction by rememberUpdatedState(onAction)
    val scope = rememberCoroutineScope()
    // Dismiss timestamp used to debounce menu reopen
    var lastMenuClosedAt by remember { mutableStateOf(0L) }
    var menuAnchor by remember { mutableStateOf<Point?>(null) }

    // The painter is rasterised only when it changes, at a fixed size and density.
    val awtIcon = remember(icon) { icon.toAwtImage(TRAY_ICON_DENSITY, LayoutDirection.Ltr, TRAY_ICON_SIZE) }
    // The TrayIcon is created once with the first image. Later images and tooltips are applied by
    // the SideEffect below instead of building a new icon, which would have to be removed from and
    // re-added to the tray.
    val trayIcon = remember { TrayIcon(awtIcon).apply { isImageAutoSize = true } }

    SideEffect {
        // Comparing first avoids writing unchanged values to the AWT icon on every recomposition.
        if (trayIcon.image != awtIcon) trayIcon.image = awtIcon
        if (trayIcon.toolTip != tooltip) trayIcon.toolTip = tooltip
    }

    // Keyed on Unit, so registration and the notification subscription use the state passed on
    // first composition and last until CustomTray leaves composition.
    DisposableEffect(Unit) {
        val mouseListener =
            object : MouseAdapter() {
                override fun mouseReleased(event: MouseEvent) {
                    // Left clicks are handled in mouseClicked, so only right releases and platform
                    // popup triggers get past this point.
                    if (!SwingUtilities.isRightMouseButton(event) && !event.isPopupTrigger) return
                    // A click on the icon that just closed the menu must not reopen it
                    val withinReopenGuard =
                        System.currentTimeMillis() - lastMenuClosedAt < REOPEN_GUARD_MS
                    // Example: the menu closes at t=1000 because this click took focus away, and
                    // the release arrives at t=1100. Since 100 < 250, the anchor stays null. If
                    // the menu is open, a release nulls the anchor, which removes the window
                    // without calling onDismiss.
                    menuAnchor =
                        if (menuAnchor == null && !withinReopenGuard) cursorLocation(event) else null
                }

                override fun mouseClicked(event: MouseEvent) {
                    if (!SwingUtilities.isLeftMouseButton(event)) return
                    // An open menu is hidden before the action runs.
                    menuAnchor = null
                    currentOnAction()
                }
            }

        trayIcon.addMouseListener(mouseListener)
        SystemTray.getSystemTray().add(trayIcon)

        // Runs in the composition's scope and is also cancelled explicitly on dispose.
        val notificationJob =
            state.notificationFlow
                .onEach { displayMessage(trayIcon, it) }
                .launchIn(scope)

        // Undoes the setup in reverse order.
        onDispose {
            notificationJob.cancel()
            trayIcon.removeMouseListener(mouseListener)
            SystemTray.getSystemTray().remove(trayIcon)
        }
    }

    // With an empty list the anchor can still be set but no window appears, and the next right
    // release resets it to null.
    menuAnchor
        ?.takeIf { items.isNotEmpty() }
        ?.let { anchor ->
            TrayMenuWindow(anchor, items) {
                // The timestamp is set before clearing, so the release of the click that caused
                // the focus loss falls inside the reopen guard.
                lastMenuClosedAt = System.currentTimeMillis()
                menuAnchor = null
            }
        }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun TrayMenuWindow(
    anchor: Point,
    items: List<TrayMenuItem>,
    onDismiss: () -> Unit,
) {
    // The size depends only on the item count.
    val size =
        remember(items.size) {
            TrayMenuDefaults.windowSize(items.size)
        }

    // Each opening starts from a null anchor, so the window and its dialog state are created fresh
    // with this position.
    val position =
        remember(anchor, size) {
            menuPosition(anchor, size)
        }

    val state =
        rememberDialogState(
            position = position,
            size = size,
        )

    // The window is undecorated and transparent so the menu draws its own frame and shadow. It is
    // modeless and on top, and Escape on key down is consumed after dismissing.
    DialogWindow(
        onCloseRequest = onDismiss,
        state = state,
        decoration = WindowDecoration.Undecorated(),
        transparent = true,
        resizable = false,
        alwaysOnTop = true,
        modalityType = DialogModalityType.Modeless,
        onKeyEvent = { event ->
            val escape = event.type == KeyEventType.KeyDown && event.key == Key.Escape
            if (escape) onDismiss()
            escape
        },
    ) {
        // Focus is requested once so that the focus tracking below has something to lose. Without
        // it, clicking elsewhere would not close the menu.
        LaunchedEffect(Unit) {
            window.toFront()
            window.requestFocus()
        }

        val focused = LocalWindowInfo.current.isWindowFocused

        // Only a loss of focus after the window was focused once dismisses the menu
        var sawFocus by remember { mutableStateOf(false) }
        // A new window reports unfocused before it gains focus, so without sawFocus that first
        // false would close the menu at once.
        LaunchedEffect(focused) {
            if (focused) {
                sawFocus = true
            } else if (sawFocus) {
                onDismiss()
            }
        }

        SiriusAppTheme {
            TrayMenu(items = items, onDismiss = onDismiss)
        }
    }
}

// Places the menu's bottom-right corner at the anchor, clamped into the screen work area.
private fun menuPosition(
    anchor: Point,
    size: DpSize,
): WindowPosition {
    val area = workAreaAt(anchor)
    val width = size.width.value.roundToInt()
    val height = size.height.value.roundToInt()
    val shadowPadding = TrayMenuDefaults.ShadowPadding.value.roundToInt()
    // Example: a 200×150 menu with padding 8, anchor (1900,1060) and work area 1920×1040 at 0,0
    // gives x = 1708 and y clamped from 918 to 890. max keeps the range valid, since coerceIn
    // throws if the maximum falls below the minimum, as when the menu is larger than the area.
    val windowX = (anchor.x - width + shadowPadding).coerceIn(area.x, max(area.x, area.x + area.width - width))
    val windowY = (anchor.y - height + shadowPadding).coerceIn(area.y, max(area.y, area.y + area.height - height))

    return WindowPosition(windowX.dp, windowY.dp)
}

// Work area of the screen under the point, excluding dock and menu-bar/taskbar insets, so popups never sit under system UI.
private fun workAreaAt(point: Point): Rectangle {
    val environment = GraphicsEnvironment.getLocalGraphicsEnvironment()
    // Takes the first screen containing the point, or the default screen when the point is on
    // none.
    val device =
        environment.screenDevices.map { it.defaultConfiguration }.firstOrNull { it.bounds.contains(point) }
            ?: environment.defaultScreenDevice.defaultConfiguration
    val insets = Toolkit.getDefaultToolkit().getScreenInsets(device)
    val bounds = device.bounds

    return Rectangle(
        bounds.x + insets.left,
        bounds.y + insets.top,
        bounds.width - insets.left - insets.right,
        bounds.height - insets.top - insets.bottom,
    )
}

// Menu anchor at live pointer location, falls back to the event's screen location.
private fun cursorLocation(event: MouseEvent): Point = MouseInfo.getPointerInfo()?.location ?: Point(event.xOnScreen, event.yOnScreen)

/**
 * Maps each Compose notification type to the matching AWT message type.
 */
private fun displayMessage(
    trayIcon: TrayIcon,
    notification: Notification,
) {
    val messageType =
        when (notification.type) {
            Notification.Type.None -> TrayIcon.MessageType.NONE
            Notification.Type.Info -> TrayIcon.MessageType.INFO
            Notification.Type.Warning -> TrayIcon.MessageType.WARNING
            Notification.Type.Error -> TrayIcon.MessageType.ERROR
        }

    trayIcon.displayMessage(notification.title, notification.message, messageType)
}

/**
 * In milliseconds, compared against the time since the last dismissal.
 */
private const val REOPEN_GUARD_MS = 250L
private val TRAY_ICON_SIZE = Size(16f, 16f)
private val TRAY_ICON_DENSITY = Density(2f)
