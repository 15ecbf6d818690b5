/*
 * Steps the shared connection info layout one size smaller whenever a positive overflow value
 * arrives; zero or negative values change nothing.
 */
package com.alletia.vpn.ui.component.home.content.connectionController

import androidx.compose.runtime.MutableState

import com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo.ConnectionInfoLayout

import kotlinx.coroutines.flow.FlowCollector

internal class ScrollOverflowCollector(
    private val infoLayout: MutableState<ConnectionInfoLayout>,
) : FlowCollector<Int> {

    override suspend fun emit(overflow: Int) {
        if (overflow > 0) {
            // At Minimal, smaller() returns the same value, so further overflow leaves the layout
            // unchanged.
            infoLayout.value = infoLayout.value.smaller()
        }
    }
}
