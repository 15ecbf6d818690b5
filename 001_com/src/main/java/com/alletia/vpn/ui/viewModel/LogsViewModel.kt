/*
 * Wraps LogsComponent for Android UI. It exposes log state and debug settings and forwards calls
 * to toggle debugging, set its time, load or clear logs, list archives and build a shareable
 * archive.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.debug.presentation.LogsComponent

class LogsViewModel(
    private val component: LogsComponent
) : ViewModel() {
    
    val uiState = component.uiState
    val debug = component.debug
    val debugTime = component.debugTime
    val debugArchive = component.debugArchive
    val debugLoggingEnd = component.debugLoggingEnd
    
    fun toggleDebug() = component.toggleDebug()
    fun dismissDebugDialog() = component.dismissDebugDialog()
    fun setDebugTime(time: Long) = component.setDebugTime(time)
    fun loadLogs() = component.loadLogs()
    fun clearLogs() = component.clearLogs()
    /**
     * Suspending, so it must be called from a coroutine; the component's Result is returned
     * unchanged.
     */
    suspend fun createLogsArchiveForSharing(isDebug: Boolean): Result<String> =
        component.createLogsArchiveForSharing(isDebug)
    fun loadArchives() = component.loadArchives()
    fun setShareError(message: String) = component.setShareError(message)
}
