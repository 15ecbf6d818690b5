package com.alletia.vpn.core.domain.vpn.availability.model

/**
 * The bootstrap proxy's status as the availability controller publishes it.
 */
data class XrayHttpProxyStatusState(
    val status: XrayHttpProxyStatus,
)
