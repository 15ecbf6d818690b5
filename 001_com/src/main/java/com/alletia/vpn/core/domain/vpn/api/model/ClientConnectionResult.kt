package com.alletia.vpn.core.domain.vpn.api.model

import com.alletia.vpn.core.domain.common.model.DNSRegion

/**
 * What a region connect hands to the tunnel: the node IP shown on the home screen, the region,
 * the node configs and the node session.
 */
data class ClientConnectionResult(
    val nodeIp: String,
    val region: DNSRegion,
    val xrayConfigBundle: XrayConfigBundle,
    val session: ClientSession,
)
