package com.alletia.shared.feature.vlessSubscription.domain.repository

/**
 * Turns a share link (`vless://…`) into xray JSON.
 */
interface ShareLinkConverter {
    /** The xray JSON for [link]; a failure with the converter's message otherwise. */
    suspend fun toOutboundJson(link: String): Result<String>
}
