/*
 * Idle, Loading and Error are typed Nothing, so with the covariant T one instance of each fits a
 * state of any value type.
 */
package com.alletia.shared.core.common.model

/**
 * State of a value that a screen loads: not asked for yet, loading, loaded or failed.
 */
sealed interface HandlePresentationState<out T> {
    data object Idle : HandlePresentationState<Nothing>

    data object Loading : HandlePresentationState<Nothing>

    data class Success<out T>(val data: T) : HandlePresentationState<T>

    data class Error(val message: String) : HandlePresentationState<Nothing>
}
