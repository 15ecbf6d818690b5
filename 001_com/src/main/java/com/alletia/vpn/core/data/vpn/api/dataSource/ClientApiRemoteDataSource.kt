/*
 * Posts a session-refresh request to the client API over the mTLS client and turns the reply into
 * an ApiResult. A 2xx body is decoded as ClientSession. Otherwise clientApiErrorMapper builds the
 * error, either from the response or from the thrown exception.
 */
package com.alletia.vpn.core.data.vpn.api.dataSource

import com.alletia.shared.core.data.model.vpn.api.ApiResult
import com.alletia.shared.core.data.repository.vpn.api.ClientApiErrorMapper
import com.alletia.shared.core.network.api.client.MtlsHttpClientHolder
import com.alletia.vpn.core.domain.vpn.api.model.ClientSession
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.Serializable

/**
 * The client API (`https://<master domain>`), reached over mutual TLS with the client of
 * [httpClient].
 */
class ClientApiRemoteDataSource(
    private val httpClient: MtlsHttpClientHolder,
    private val clientApiErrorMapper: ClientApiErrorMapper,
) {
    /**
     * Extends the node session of [nodeKey]; success carries the new expiration.
     */
    suspend fun refreshSession(domain: String, nodeKey: String): ApiResult<ClientSession> =
        try {
            // The domain is both the host of the URL and a field of the JSON body.
            val response = httpClient.client.post("https://$domain$SESSION_REFRESH_PATH") {
                contentType(ContentType.Application.Json)
                setBody(SessionRefreshRequest(domain = domain, nodeKey = nodeKey))
            }
            if (response.status.isSuccess()) {
                ApiResult.Success(response.body<ClientSession>())
            } else {
                ApiResult.Error(clientApiErrorMapper.map(response))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Covers connection and TLS failures, and also a 2xx body that fails to decode as
            // ClientSession.
            ApiResult.Error(clientApiErrorMapper.map(e))
        }

    @Serializable
    private data class SessionRefreshRequest(
        val domain: String,
        val nodeKey: String,
    )

    private companion object {
        const val SESSION_REFRESH_PATH = "/v1/session/refresh"
    }
}
