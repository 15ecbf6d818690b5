/*
 * Single source of the client API domain for node-session calls.
 */
package com.alletia.vpn.core.domain.vpn.api.repository

/**
 * Gives the domain of the client API (node sessions), used over mutual TLS.
 */
interface MasterUrlProvider {
    fun getMasterDomain(): String
}
