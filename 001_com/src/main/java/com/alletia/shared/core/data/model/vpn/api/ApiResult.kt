/*
 * Wraps a call's outcome so callers branch on Success or Error instead of catching. Error's type
 * is Nothing, so it fits a result of any data type.
 */
package com.alletia.shared.core.data.model.vpn.api

/**
 * The outcome of an API call: the parsed [Success.data], or an [Error] whose code is a
 * string-resource key.
 */
sealed interface ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>

    data class Error(val error: ApiError) : ApiResult<Nothing>
}

/**
 * An API failure. [code] is the server's error code (or one the mapper chose), usable as a
 * string-resource key; [message] is the server's text, for the log.
 */
data class ApiError(
    val code: String,
    val message: String = "",
)
