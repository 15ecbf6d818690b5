package com.alletia.shared.feature.startApp.data.datasource

/**
 * The remote config value `app_versions`: the latest and the minimum supported app version.
 */
interface AppVersionConfigFetcher {
    /** The raw JSON of the last good config, or null before any was fetched or cached. */
    val activated: String?

    /** Fetches the config; throws on failure, keeping [activated] as it was. */
    suspend fun refresh()
}
