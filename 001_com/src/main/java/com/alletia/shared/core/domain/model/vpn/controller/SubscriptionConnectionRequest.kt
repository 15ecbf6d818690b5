package com.alletia.shared.core.domain.model.vpn.controller

/**
 * Starts the tunnel from one subscription config; [configJson] is the xray config (or single
 * outbound) of the chosen VLESS entry.
 */
data class SubscriptionConnectionRequest(
    val configJson: String,
)
