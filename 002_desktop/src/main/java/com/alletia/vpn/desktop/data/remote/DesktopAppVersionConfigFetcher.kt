/*
 * Fetches the "app_versions" entry from Firebase Remote Config over its REST API for the desktop
 * app, and keeps the last valid value both in memory and in a file in the app data directory. On
 * construction, any cached value that parses as JSON becomes `activated`. `refresh` reads project
 * settings from the bundled google-services.json, reuses a cached installation id or registers a
 * new one, then posts a fetch; only a successful response that holds valid JSON replaces the
 * current value. Every HTTP call goes through a cancellable wrapper around the async JDK client,
 * and cache files are written through a temp file and a move.
 */
package com.alletia.vpn.desktop.data.remote

import com.alletia.shared.core.util.appDataDir
import com.alletia.shared.feature.startApp.data.datasource.AppVersionConfigFetcher
import java.io.File
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.Duration
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class DesktopAppVersionConfigFetcher : AppVersionConfigFetcher {
    private val client = HttpClient.newHttpClient()
    private val configFile = File(appDataDir(), CONFIG_CACHE_FILE)
    private val installationFile = File(appDataDir(), INSTALLATION_CACHE_FILE)
    /**
     * This is loaded lazily on the first refresh, so a missing or malformed resource makes refresh
     * throw rather than failing construction.
     */
    private val firebaseConfig by lazy { loadFirebaseConfig() }

    /**
     * Volatile so that a value set by refresh on one thread is visible to readers on other
     * threads; the private setter means only init and refresh assign it.
     */
    @Volatile
    override var activated: String? = null
        private set

    init {
        // Only keep a cached config that is still valid JSON.
        activated = readCachedValue(configFile)?.takeIf { value ->
            runCatching { JSONObject(value) }.isSuccess
        }
    }

    override suspend fun refresh() {
        val config = firebaseConfig
        // If the file is missing, unreadable, or has no "fid" string, this falls through to
        // registering a new installation over the network.
        val fid = readCachedValue(installationFile)
            ?.let { cached -> runCatching { JSONObject(cached).getString("fid") }.getOrNull() }
            ?: createInstallation(config)

        var response = fetch(config, fid)
        // The cached installation is unknown or rejected: register a new one and retry once.
        if (response.statusCode() == 401 || response.statusCode() == 404) {
            response = fetch(config, createInstallation(config))
        }

        // Throwing here leaves both `activated` and the cache file unchanged.
        if (response.statusCode() !in 200..299) {
            throw IllegalArgumentException("Firebase Remote Config request failed: ${response.statusCode()}")
        }

        val value = JSONObject(response.body())
            .getJSONObject("entries")
            .getString("app_versions")
        // This is parsed only to check that the value is JSON: a JSONException skips the
        // assignment, so a bad value never replaces the previous one.
        JSONObject(value)
        activated = value
        // A failed write is ignored; the new value still takes effect in memory for this run.
        runCatching { writeCachedValue(configFile, value) }
    }

    private fun loadFirebaseConfig(): FirebaseConfig {
        val configText = javaClass.classLoader.getResourceAsStream(CONFIG_RESOURCE)
            ?.bufferedReader()
            ?.use { it.readText() }
            ?: error("Missing $CONFIG_RESOURCE in desktop resources")

        val root = JSONObject(configText)
        // Only the first client entry and its first api_key are used.
        val client = root.getJSONArray("client").getJSONObject(0)
        val projectId = root.getJSONObject("project_info").getString("project_id")
        val appId = client.getJSONObject("client_info").getString("mobilesdk_app_id")
        val apiKey = client.getJSONArray("api_key").getJSONObject(0).getString("current_key")
        return FirebaseConfig(projectId = projectId, appId = appId, apiKey = apiKey)
    }

    private suspend fun createInstallation(config: FirebaseConfig): String {
        val body = JSONObject()
            .put("appId", config.appId)
            .put("authVersion", "FIS_v2")
            .put("sdkVersion", "w:0.6.18")
        val url = "https://firebaseinstallations.googleapis.com/v1/projects/${config.projectId}/installations"

        val response = sendCancellable(
            client = client,
            request = request(url, body, config.apiKey)
        )

        if (response.statusCode() !in 200..299) {
            throw IllegalArgumentException("Firebase Installations request failed: ${response.statusCode()}")
        }

        val fid = JSONObject(response.body()).getString("fid")
        // If this write fails, the id is not cached, so the next refresh registers yet another
        // installation.
        runCatching { writeCachedValue(installationFile, JSONObject().put("fid", fid).toString()) }
        return fid
    }

    private suspend fun fetch(config: FirebaseConfig, fid: String): HttpResponse<String> {
        val body = JSONObject()
            .put("app_id", config.appId)
            .put("app_instance_id", fid)
            .put("language_code", "en-US")
            .put("sdk_version", "10.13.2")
        // The key is URL-encoded for the query string and is also sent unencoded in the
        // x-goog-api-key header.
        val apiKey = URLEncoder.encode(config.apiKey, Charsets.UTF_8)
        val url = "https://firebaseremoteconfig.googleapis.com/v1/projects/${config.projectId}/namespaces/firebase:fetch?key=$apiKey"

        return sendCancellable(
            client = client,
            request = request(url, body, config.apiKey)
        )
    }

    private fun request(url: String, body: JSONObject, apiKey: String): HttpRequest =
        HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(REQUEST_TIMEOUT_SECONDS))
            .header("Content-Type", "application/json")
            .header("x-goog-api-key", apiKey)
            .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
            .build()

    private suspend fun sendCancellable(
        client: HttpClient,
        request: HttpRequest
    ): HttpResponse<String> = suspendCancellableCoroutine { continuation ->
        val future = client.sendAsync(request, HttpResponse.BodyHandlers.ofString())
        // Cancelling the calling coroutine cancels the pending HTTP future.
        continuation.invokeOnCancellation { future.cancel(true) }
        future.whenComplete { response, error ->
            if (error != null) {
                continuation.resumeWithException(error)
            } else {
                continuation.resume(response)
            }
        }
    }

    private fun readCachedValue(file: File): String? =
        runCatching {
            // Any IO error reads as null, the same as having no cache.
            if (file.isFile) file.readText() else null
        }.getOrNull()

    private fun writeCachedValue(file: File, value: String) {
        file.parentFile.mkdirs()
        // The temp file sits in the same directory as the target so the move can be atomic; where
        // that is not supported, a plain replacing move is used.
        val temp = File(file.parentFile, "${file.name}.tmp")
        try {
            temp.writeText(value)
            try {
                Files.move(
                    temp.toPath(),
                    file.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
                )
            } catch (_: AtomicMoveNotSupportedException) {
                Files.move(
                    temp.toPath(),
                    file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING
                )
            }
        } finally {
            // After a successful move the temp file no longer exists; on failure this removes the
            // leftover. Write errors still propagate to the caller's runCatching.
            temp.delete()
        }
    }

    private data class FirebaseConfig(
        val projectId: String,
        val appId: String,
        val apiKey: String
    )

    private companion object {
        const val CONFIG_RESOURCE = "google-services.json"
        const val CONFIG_CACHE_FILE = "app-versions.json"
        const val INSTALLATION_CACHE_FILE = "firebase-installation-id.json"
        /**
         * The timeout applies to each request on its own; a refresh can send up to four requests
         * (create, fetch, then create and fetch again on a 401 or 404).
         */
        const val REQUEST_TIMEOUT_SECONDS = 3L
    }
}
