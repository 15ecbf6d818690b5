/*
 * Provides the shared permission contract on Windows, where the permission means running as an
 * elevated administrator process. isGranted reads the elevation flag from the current process
 * token, while requestPermission starts an elevated copy of the executable and then exits this
 * one. Both go through JNA bindings and keep no state between calls.
 */
package com.alletia.vpn.desktop.permissions

import com.alletia.shared.core.permissions.api.PermissionController
import com.alletia.shared.core.permissions.api.model.PermissionResult
import com.sun.jna.platform.win32.Advapi32
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.Shell32
import com.sun.jna.platform.win32.ShellAPI
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.platform.win32.WinUser
import com.sun.jna.ptr.IntByReference
import kotlin.system.exitProcess

class VpnPermissionController : PermissionController {
    /**
     * Relaunches this executable through the "runas" verb, which asks Windows for elevation, and
     * then ends the current process. A declined prompt or a failed launch answers Denied instead.
     */
    override suspend fun requestPermission(): PermissionResult {
        val executablePath = ProcessHandle.current().info().command()
            .orElseThrow { IllegalStateException("Cannot get executable path") }

        val shellInfo = ShellAPI.SHELLEXECUTEINFO().apply {
            // Windows checks cbSize against the structure size it expects, so it must be set
            // before the call.
            cbSize = size()
            lpVerb = "runas"
            lpFile = executablePath
            // No parameters are passed, so the elevated copy starts without this process's
            // command-line arguments.
            lpParameters = null
            nShow = WinUser.SW_SHOWNORMAL
        }
        if (!Shell32.INSTANCE.ShellExecuteEx(shellInfo)) return PermissionResult.Denied
        exitProcess(0) // should never return
    }

    override fun isGranted(): Boolean {
        return try {
            val process = Kernel32.INSTANCE.GetCurrentProcess()
            val tokenRef = WinNT.HANDLEByReference()
            if (!Advapi32.INSTANCE.OpenProcessToken(process, WinNT.TOKEN_QUERY, tokenRef)) {
                return false
            }
            val token = tokenRef.value
            try {
                val elevation = WinNT.TOKEN_ELEVATION()
                val size = IntByReference()
                // The expression is true only when the query succeeds and TokenIsElevated is
                // nonzero; a failed query yields false.
                Advapi32.INSTANCE.GetTokenInformation(
                    token,
                    WinNT.TOKEN_INFORMATION_CLASS.TokenElevation,
                    elevation,
                    elevation.size(),
                    size
                ) && elevation.TokenIsElevated != 0
            } finally {
                Kernel32.INSTANCE.CloseHandle(token)
            }
        } catch (_: Exception) {
            // Any exception from the native calls is read as not elevated.
            false
        }
    }
}
