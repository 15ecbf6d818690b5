/*
 * Binds the VPN feature graph in Koin. It binds routing storage and link routing by interface,
 * then the geo-zone reader, subscription storage and fetching, the regions source, and one
 * singleton component per screen. Most arguments are resolved with get(), so each of those types
 * must be bound in some loaded module, or Koin fails when the singleton is first created. The
 * subscription fetcher builds its own mTLS HTTP client factory from the shared certificate source
 * and key store, with DirectInboundPortProvider as its port provider. Only LogsComponent is
 * created eagerly; the rest are built on first request.
 */
package com.alletia.shared.di

import com.alletia.shared.core.permissions.di.qualifiers.PermissionQualifiers
import com.alletia.shared.feature.debug.presentation.LogsComponent
import com.alletia.shared.feature.home.data.RegionsRemoteDataSource
import com.alletia.shared.feature.home.presentation.HomeComponent
import com.alletia.shared.feature.routing.data.XrayGeoZonesReader
import com.alletia.shared.feature.routing.presentation.DnsComponent
import com.alletia.shared.feature.routing.presentation.ExcludeDomainComponent
import com.alletia.shared.feature.routing.presentation.GeositeBlockComponent
import com.alletia.shared.feature.routing.presentation.NetworkSettingsComponent
import com.alletia.shared.feature.routing.presentation.RoutingLinksComponent
import com.alletia.shared.feature.vlessSubscription.data.DirectInboundPortProvider
import com.alletia.shared.feature.vlessSubscription.data.SubscriptionFetcher
import com.alletia.shared.feature.vlessSubscription.data.VlessSubscriptionsLocalDataSource
import com.alletia.shared.feature.vlessSubscription.presentation.VlessSubscriptionsComponent
import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSourceImpl
import com.alletia.vpn.core.data.vpn.routing.repository.LinksRoutingRepositoryImpl
import com.alletia.vpn.core.domain.vpn.routing.repository.LinksRoutingRepository
import com.alletia.vpn.core.network.httpclient.impl.client.MtlsHttpClientFactoryImpl
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The VPN features: home (regions, connect), VLESS subscriptions, logs and the routing settings,
 * with the routing data the engine reads (bound by their interfaces, as vpnModule gets them).
 */
val vpnFeaturesModule: Module = module {
    single<RoutingLocalDataSource> { RoutingLocalDataSourceImpl(get()) }
    single<LinksRoutingRepository> { LinksRoutingRepositoryImpl(get()) }
    single { XrayGeoZonesReader() }
    single { VlessSubscriptionsLocalDataSource(get()) }
    // The factory is built inline instead of being bound, so only SubscriptionFetcher uses this
    // client; it resolves the core module's single KeyStore, so any other binding that takes
    // KeyStore gets the same instance.
    single {
        SubscriptionFetcher(
            httpClientFactory = MtlsHttpClientFactoryImpl(
                certificateSource = get(),
                keyStore = get(),
                inboundPortProvider = DirectInboundPortProvider,
            ),
            shareLinkConverter = get(),
        )
    }
    single { RegionsRemoteDataSource(get()) }

    // HomeComponent takes the permission controller through the VPN controller qualifier, so it
    // gets that named binding and not an unqualified PermissionController; subscriptionsStore
    // resolves to the VlessSubscriptionsLocalDataSource bound above.
    single {
        HomeComponent(
            vpnControllerRepository = get(),
            regionPingEngine = get(),
            permissionController = get(PermissionQualifiers.VPN_CONTROLLER_QUALIFIER),
            regionsRemoteDataSource = get(),
            subscriptionsStore = get(),
            stringProvider = get(),
        )
    }
    single {
        VlessSubscriptionsComponent(
            store = get(),
            fetcher = get(),
            nodePinger = get(),
            stringProvider = get(),
        )
    }
    // Built at start, so a debug period stored before a restart resumes (or ends) right away.
    single(createdAtStart = true) { LogsComponent(logger = get(), database = get()) }
    single { DnsComponent(get()) }
    single { NetworkSettingsComponent(get()) }
    single { RoutingLinksComponent(get()) }
    single { ExcludeDomainComponent(get(), get()) }
    single { GeositeBlockComponent(get()) }
}
