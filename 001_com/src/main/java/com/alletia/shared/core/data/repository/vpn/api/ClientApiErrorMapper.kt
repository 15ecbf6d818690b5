/*
 * Makes ApiError values from either a failed response or a thrown exception. The response path
 * parses the body loosely, so a missing, non-JSON or oddly typed body still yields an error rather
 * than throwing.
 */
package com.alletia.shared.core.data.repository.vpn.api

import com.alletia.shared.core.data.model.vpn.api.ApiError
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import java.io.IOException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Turns failed API calls into [ApiError]s. A server error body `{"code", "message"}` keeps its
 * code; anything else gets [UNKNOWN_ERROR], and a failed connection [NETWORK_ERROR].
 */
class ClientApiErrorMapper {
    private val json = Json { ignoreUnknownKeys = true }

    /** Maps a non-2xx [response] by its body. */
    suspend fun map(response: HttpResponse): ApiError {
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        val fields = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull()
        // Each field counts only as a JSON primitive; an object or array there reads as absent,
        // and so does JSON null.
        val code = fields?.get("code")?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }
        val message = fields?.get("message")?.let { runCatching { it.jsonPrimitive.contentOrNull }.getOrNull() }
        return ApiError(
            code = code?.takeIf { it.isNotBlank() } ?: UNKNOWN_ERROR,
            message = message ?: "HTTP ${response.status.value}",
        )
    }

    /** Maps an exception thrown by a call. */
    fun map(throwable: Throwable): ApiError = ApiError(
        code = if (throwable is IOException) NETWORK_ERROR else UNKNOWN_ERROR,
        message = throwable.message ?: throwable.toString(),
    )

    companion object {
        const val UNKNOWN_ERROR = "unknown_error"
        const val NETWORK_ERROR = "network_error"
    }
}
