/*
 * Returns one fixed host name for the client API, the same on every call, with no scheme or path.
 */
package com.alletia.vpn.core.data.vpn.api.repository

import com.alletia.vpn.core.domain.vpn.api.repository.MasterUrlProvider

/**
 * The client API's domain.
 */
class MasterUrlProviderImpl : MasterUrlProvider {
    override fun getMasterDomain(): String = MASTER_DOMAIN

    private companion object {
        const val MASTER_DOMAIN = "master.vpnapp.example"
    }
}
