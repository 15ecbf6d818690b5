/*
 * Carries project API failures and turns them into display text. ProjectApiException holds the
 * status and code read from an error body, resultOf wraps calls, and errorMessage picks the text
 * through a StringProvider.
 */
package com.alletia.shared.core.data.dataSource.network

import com.alletia.shared.core.domain.repository.localization.StringProvider
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.Serializable

/**
 * An error answer of the project API: HTTP [status] with the body `{"code", "message"}`.
 * [code] is a string-resource key.
 */
class ProjectApiException(
    val status: Int,
    val code: String,
    val serverMessage: String?,
) : Exception("HTTP $status $code: ${serverMessage.orEmpty()}")

@Serializable
internal data class ProjectApiErrorBody(
    val code: String? = null,
    val message: String? = null,
)

/**
 * Like runCatching, but a cancelled coroutine stays cancelled instead of turning into a failure.
 */
inline fun <T> resultOf(block: () -> T): Result<T> =
    try {
        /**
         * Throwables that are not Exceptions propagate too, unlike runCatching.
         */
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

/**
 * The text to show for [error]: for a server error, the text its code maps to, else the server's
 * own message, else `unknown_error`; for any other failure (no connection, bad answer),
 * `unknown_error`.
 */
suspend fun StringProvider.errorMessage(error: Throwable): String {
    val unknown = getString(UNKNOWN_ERROR)
    // Other failures use the unknown text, or the exception's own message if that text is empty.
    if (error !is ProjectApiException) return unknown.ifEmpty { error.message.orEmpty() }
    // The provider answers the unknown_error text (or an empty one) for a code it has no text for.
    val mapped = getString(error.code)
    // A code without its own text comes back as the unknown text, so that match means unmapped
    // unless the code was unknown_error itself. For example, code "foo" with message "Try later"
    // yields "Try later".
    val isMapped = mapped.isNotEmpty() && (mapped != unknown || error.code == UNKNOWN_ERROR)
    return when {
        isMapped -> mapped
        !error.serverMessage.isNullOrBlank() -> error.serverMessage
        else -> unknown
    }
}

private const val UNKNOWN_ERROR = "unknown_error"
