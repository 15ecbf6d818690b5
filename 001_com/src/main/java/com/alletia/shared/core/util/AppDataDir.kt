/*
 * Picks the folder by precedence: the app.data.dir property, then the APPDATA variable, then the
 * user's home.
 */
package com.alletia.shared.core.util

import java.io.File

/**
 * The folder where the app keeps its settings, database, logs and runtime files.
 * The system property `app.data.dir` points it elsewhere (tests and side-by-side runs).
 */
fun appDataDir(): File {
    System.getProperty("app.data.dir")?.let { return File(it) }
    val base = System.getenv("APPDATA") ?: System.getProperty("user.home")
    return File(base, ".alletia-vpn")
}
