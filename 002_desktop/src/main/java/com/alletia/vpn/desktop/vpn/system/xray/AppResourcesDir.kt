package com.alletia.vpn.desktop.vpn.system.xray

import java.io.File

/**
 * Resolves the directory of resources bundled with the application, as given
 * by the `compose.application.resources.dir` system property.
 */
internal fun appResourcesDir(): File {
    val dir = System.getProperty("compose.application.resources.dir")

    // Throws IllegalStateException when the property is absent, rather than resolving a relative
    // path.
    check(dir != null) {
        "compose.application.resources.dir is not set"
    }

    return File(dir)
}
