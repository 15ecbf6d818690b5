/*
 * Supplies Java's NO_PROXY, so clients built with it connect directly.
 */
package com.alletia.shared.feature.vlessSubscription.data

import com.alletia.vpn.core.network.httpclient.api.InboundPortProvider
import java.net.Proxy

/** Subscription URLs are third-party sites, fetched without a local proxy inbound. */
object DirectInboundPortProvider : InboundPortProvider {
    override fun proxy(): Proxy = Proxy.NO_PROXY
}
