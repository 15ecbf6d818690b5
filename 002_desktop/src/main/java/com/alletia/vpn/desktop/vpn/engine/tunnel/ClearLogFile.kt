/*
 * Truncates the given file to zero length by opening it for overwrite.
 */
package com.alletia.vpn.desktop.vpn.engine.tunnel

import java.io.File
import java.io.FileOutputStream

suspend fun clearLogFile(logFile: File) {
    FileOutputStream(logFile).use { fos -> fos.write("".toByteArray()) }
}
