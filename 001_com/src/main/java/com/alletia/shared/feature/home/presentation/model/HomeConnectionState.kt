/*
 * Models the connection phases the home screen can show as a closed set; only Connecting and
 * Failed carry a message for the panel.
 */
package com.alletia.shared.feature.home.presentation.model

/** What the connect button and the connection panel show. */
sealed interface HomeConnectionState {
    /** No tunnel, nothing in progress. */
    data object Disconnected : HomeConnectionState

    data class Connecting(val message: String) : HomeConnectionState

    data object Connected : HomeConnectionState

    data object Disconnecting : HomeConnectionState

    data class Failed(val message: String) : HomeConnectionState
}
