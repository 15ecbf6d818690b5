/*
 * Reports its outcome only through callbacks: onNotFound for a missing path, onError for any other
 * failure, and nothing at all on success.
 */
package com.alletia.vpn.ui.util

import java.awt.Desktop
import java.io.File

/** Opens the containing folder (or file) in the system file explorer. */
fun shareArchiveFile(
    filePath: String,
    subject: String,
    onNotFound: () -> Unit,
    onError: (String) -> Unit
) {
    try {
        val file = File(filePath)
        // A missing file goes to onNotFound, not onError.
        if (!file.exists()) {
            onNotFound()
            return
        }
        // parentFile is null for a bare relative name, so the file itself is opened then.
        Desktop.getDesktop().open(file.parentFile ?: file)
    } catch (e: Exception) {
        // An exception without a message is still reported, with a fixed fallback text.
        onError(e.message ?: "Unknown error")
    }
}
