package com.alletia.shared.core.common.variables

/**
 * Addresses of the project's services. Host names only: runs and tests map them to this machine
 * through the hosts file that `-Djdk.net.hosts.file` names.
 */
object Constants {
    /** The project's API: sign-in, profile, plans, regions. */
    const val API_BASE_URL = "https://api.vpnapp.example"

    /** The domain whose TXT record holds the bootstrap proxy's outbounds. */
    const val BOOTSTRAP_DOMAIN = "bootstrap.vpnapp.example"

    /** The DoH server that the bootstrap TXT record is read from. */
    const val RESOLVING_DOH_DNS = "https://doh.vpnapp.example/dns-query"
}
