package com.alletia.vpn.core.domain.vpn.api.model

import kotlinx.serialization.Serializable

/**
 * A node session of the client API. [uuid] is the user id the node outbounds carry; [expiration]
 * is an ISO-8601 instant. A session refresh answers with the new [expiration] only.
 */
@Serializable
data class ClientSession(
    val uuid: String = "",
    val expiration: String,
)
