package com.alletia.shared.core.util

/**
 * The version of this build: the jar manifest's Implementation-Version when the app runs from a
 * packaged jar, otherwise the version the build declares.
 */
fun getAppVersion(): String =
    AppVersionAnchor::class.java.`package`?.implementationVersion ?: BUILD_VERSION

/** Kept equal to the project version in pom.xml. */
private const val BUILD_VERSION = "1.0.0"

private object AppVersionAnchor
