/*
 * Reads version from app.properties at the classpath root; a missing file or key gives an empty
 * string.
 */
package com.alletia.shared.core.util

import java.util.Properties

/**
 * The version of this build, which the build writes into `app.properties` from pom.xml.
 */
fun getAppVersion(): String =
    Properties().apply {
        AppVersionAnchor::class.java.getResourceAsStream("/app.properties")?.use { load(it) }
    }.getProperty("version").orEmpty()

private object AppVersionAnchor
