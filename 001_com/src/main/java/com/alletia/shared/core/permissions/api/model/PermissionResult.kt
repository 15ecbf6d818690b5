/*
 * Only two answers, so a when over them needs no else branch.
 */
package com.alletia.shared.core.permissions.api.model

/**
 * The answer to a permission request.
 */
sealed interface PermissionResult {
    data object Granted : PermissionResult

    data object Denied : PermissionResult
}
