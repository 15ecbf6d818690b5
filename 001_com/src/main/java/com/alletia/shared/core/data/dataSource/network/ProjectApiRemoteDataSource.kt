/*
 * Calls the project API over HTTP. Each public method hands a path and an optional JSON body to
 * send, which opens a client from the factory, adds the bearer token, reads the answer as text and
 * closes the client. The get and post helpers encode requests and decode answers with one lenient
 * Json, while methods that answer raw text return it undecoded. Non-2xx answers become a
 * ProjectApiException with the server's code, or unknown_error when the body has none.
 */
package com.alletia.shared.core.data.dataSource.network

import com.alletia.shared.core.common.variables.Constants
import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.feature.subscription.domain.model.CurrentTariff
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.vpn.core.network.httpclient.api.MtlsHttpClientFactory
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The project API (`Constants.API_BASE_URL`): sign-in, profile, plans, purchases, promo codes and
 * regions.
 * Every call builds its client from [httpClientFactory], so it goes through the bootstrap proxy
 * whenever its port is stored at that moment, and sends the stored token as a bearer token.
 * An error answer throws [ProjectApiException]; a transport failure throws as Ktor does.
 */
class ProjectApiRemoteDataSource(
    private val httpClientFactory: MtlsHttpClientFactory,
    private val accountLocalDataSource: AccountLocalDataSource,
) {
    /**
     * Unknown fields in answers are skipped, so the server can add fields without breaking
     * decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Asks the server to mail a sign-in code; returns the session it is kept for. */
    suspend fun sendEmail(email: String, referralCode: String?): String =
        post<SendEmailRequest, SendEmailResponse>(
            path = "/v1/auth/email",
            body = SendEmailRequest(email = email, referralCode = referralCode),
        ).sessionUuid

    /**
     * Answers the token and the client certificate with its PEM private key, as SignInResponse.
     */
    suspend fun validateCode(sessionUuid: String, code: String): SignInResponse =
        post(
            path = "/v1/auth/code",
            body = ValidateCodeRequest(sessionUuid = sessionUuid, code = code),
        )

    /** Revokes the stored token on the server. */
    suspend fun logout() {
        // send adds the token only while it is stored, so calling this after clearToken sends no
        // Authorization header.
        send(HttpMethod.Post, "/v1/auth/logout", "{}")
    }

    suspend fun getProfile(): UserProfile = get("/v1/profile")

    suspend fun getPlans(): List<StoreProduct> = get("/v1/plans")

    /** Null when the account has no tariff. */
    suspend fun getCurrentTariff(): CurrentTariff? = get("/v1/tariff")

    /** Returns the purchase status the server answers ("unpaid" on this server). */
    suspend fun purchase(productId: String, userUuid: String): String =
        post<PurchaseRequest, PurchaseResponse>(
            path = "/v1/purchases",
            body = PurchaseRequest(productId = productId, userUuid = userUuid),
        ).status

    /**
     * The answer body is read but not decoded; only a 2xx status matters.
     */
    suspend fun acknowledgePurchase(productId: String, purchaseToken: String) {
        send(
            method = HttpMethod.Post,
            path = "/v1/purchases/acknowledge",
            body = json.encodeToString(AcknowledgeRequest(productId = productId, purchaseToken = purchaseToken)),
        )
    }

    /** Returns the server's message about what an accepted code granted. */
    suspend fun sendPromocode(code: String): String =
        post<PromocodeRequest, PromocodeResponse>(
            path = "/v1/promocode",
            body = PromocodeRequest(code = code),
        ).message

    /** The regions list as JSON text (subscribers only; others get 402 `subscription_required`). */
    suspend fun getRegions(): String = send(HttpMethod.Get, "/v1/regions", null)

    /** The node config and session for a connection to region [code], as JSON text. */
    suspend fun connectRegion(code: String): String = send(HttpMethod.Post, "/v1/regions/$code/connect", "{}")

    /**
     * Decodes the whole body as T. T may be nullable, as for getCurrentTariff, where a JSON null
     * body decodes to null.
     */
    private suspend inline fun <reified T> get(path: String): T =
        json.decodeFromString(send(HttpMethod.Get, path, null))

    /**
     * Encodes body as B and decodes the answer as T; both types are fixed at the call site, as
     * sendEmail does with SendEmailRequest and SendEmailResponse.
     */
    private suspend inline fun <reified B, reified T> post(path: String, body: B): T =
        json.decodeFromString(send(HttpMethod.Post, path, json.encodeToString(body)))

    /**
     * Builds and closes one client per call; the body is read inside use, before the client
     * closes.
     */
    private suspend fun send(method: HttpMethod, path: String, body: String?): String =
        httpClientFactory.create().use { client ->
            val response: HttpResponse = try {
                client.request(Constants.API_BASE_URL + path) {
                    this.method = method
                    // The token is read at request time; when signed out, no Authorization header
                    // is sent.
                    accountLocalDataSource.token.value?.let { token ->
                        header(HttpHeaders.Authorization, "Bearer $token")
                    }
                    // Sent as ready text, so the client's own content negotiation leaves it as is.
                    if (body != null) setBody(TextContent(body, ContentType.Application.Json))
                }
            } catch (e: ResponseException) {
                // A client that validates responses throws on 4xx/5xx; its response is read the same way.
                e.response
            }
            val text = response.bodyAsText()
            if (!response.status.isSuccess()) {
                // A body that is not the expected JSON is ignored. For example, a 502 with an HTML
                // page gives code unknown_error and no server message, while a 402 with
                // {"code":"subscription_required"} keeps that code.
                val error = runCatching { json.decodeFromString<ProjectApiErrorBody>(text) }.getOrNull()
                throw ProjectApiException(
                    status = response.status.value,
                    code = error?.code ?: UNKNOWN_ERROR_CODE,
                    serverMessage = error?.message,
                )
            }
            // A 2xx answer returns the raw body text for the caller to decode.
            text
        }

    /**
     * Public because validateCode returns it; the other request and answer types stay private to
     * this class.
     */
    @Serializable
    data class SignInResponse(
        val token: String,
        val certificatePem: String,
        val privateKeyPem: String,
    )

    /**
     * With no default value, a null referralCode is sent as a JSON null field.
     */
    @Serializable
    private data class SendEmailRequest(val email: String, val referralCode: String?)

    @Serializable
    private data class SendEmailResponse(val sessionUuid: String)

    @Serializable
    private data class ValidateCodeRequest(val sessionUuid: String, val code: String)

    @Serializable
    private data class PurchaseRequest(val productId: String, val userUuid: String)

    @Serializable
    private data class PurchaseResponse(val status: String)

    @Serializable
    private data class AcknowledgeRequest(val productId: String, val purchaseToken: String)

    @Serializable
    private data class PromocodeRequest(val code: String)

    @Serializable
    private data class PromocodeResponse(val message: String)

    private companion object {
        /**
         * Equals the unknown_error key that errorMessage checks for, so it maps to the unknown
         * text.
         */
        const val UNKNOWN_ERROR_CODE = "unknown_error"
    }
}
