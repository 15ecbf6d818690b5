/*
 * Lets callers check the tunnel permission with isGranted before asking with requestPermission,
 * which may never return.
 */
package com.alletia.shared.core.permissions.api

import com.alletia.shared.core.permissions.api.model.PermissionResult

/**
 * The permission the tunnel needs (on Windows: an elevated process).
 */
interface PermissionController {
    /** Asks for the permission. May not return (the desktop build relaunches elevated). */
    suspend fun requestPermission(): PermissionResult

    fun isGranted(): Boolean
}
