package com.alletia.shared.feature.startApp.domain.model

/**
 * How this build stands against the `app_versions` config.
 */
data class AppUpdateStatus(
    /** This version is below the minimum supported one: the app cannot be used until updated. */
    val isRequired: Boolean,
    /** A newer version exists whose prompt was not shown yet. */
    val isRecommended: Boolean,
    val latestVersion: String,
)
