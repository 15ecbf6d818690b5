/*
 * A fire-and-forget call: it returns once the browser launch or the xdg-open process has been
 * started, without waiting for either to finish.
 */
package com.alletia.vpn.ui.util

import java.awt.Desktop
import java.net.URI

/**
 * Opens the url in the default browser. Where Desktop cannot browse (e.g. some Linux desktops),
 * xdg-open is started instead. Failures are printed, not thrown, so a click never crashes the UI.
 */
fun openUrl(url: String) {
    try {
        if (Desktop.isDesktopSupported() &&
            Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)
        ) {
            Desktop.getDesktop().browse(URI(url))
        } else {
            ProcessBuilder("xdg-open", url).start()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
