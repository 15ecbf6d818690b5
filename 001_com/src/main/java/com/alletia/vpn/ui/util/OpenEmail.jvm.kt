/*
 * Tries to hand an address to the system mail client through AWT Desktop. Whenever that does not
 * happen, it puts the address on the system clipboard instead and reports this through
 * onCopiedToClipboard.
 */
package com.alletia.vpn.ui.util

import java.awt.Desktop
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.net.URI

/** Opens email client or copies the address to clipboard. */
fun openEmail(emailAddress: String, onCopiedToClipboard: () -> Unit) {
    // Any exception from the mail launch counts as not opened, so the address still goes to the
    // clipboard.
    val mailOpened = try {
        if (Desktop.isDesktopSupported() &&
            Desktop.getDesktop().isSupported(Desktop.Action.MAIL)
        ) {
            // The address goes into the mailto URI unescaped. Text that is not a valid URI, such
            // as one with a space, makes URI throw, which the catch below turns into the clipboard
            // path.
            Desktop.getDesktop().mail(URI("mailto:$emailAddress"))
            true
        } else {
            false
        }
    } catch (e: Exception) {
        false
    }
    if (!mailOpened) {
        try {
            val clipboard = Toolkit.getDefaultToolkit().systemClipboard
            // The owner is null, so no ClipboardOwner is told when another program later replaces
            // the clipboard contents.
            clipboard.setContents(StringSelection(emailAddress), null)
            // Runs only after the clipboard write succeeds. If it fails, only the stack trace is
            // printed.
            onCopiedToClipboard()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
