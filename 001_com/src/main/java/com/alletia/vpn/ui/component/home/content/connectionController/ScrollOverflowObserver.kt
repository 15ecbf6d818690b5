package com.alletia.vpn.ui.component.home.content.connectionController

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow

import com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo.ConnectionInfoLayout

/**
 * Observes the scroll state of the connection controller and updates the [ConnectionInfoLayout]
 * to a more compact value when the scroll state is overflowed.
 */
internal suspend fun observeScrollOverflow(
    scrollState: ScrollState,
    infoLayout: MutableState<ConnectionInfoLayout>,
) {
    // snapshotFlow emits only when maxValue changes, so each re-measure after a shrink can trigger
    // one further step down.
    snapshotFlow { scrollState.maxValue }
        .collect(ScrollOverflowCollector(infoLayout))
}
