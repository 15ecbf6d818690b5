/*
 * Wires the desktop VPN layer into Koin. Each `single` is created lazily on first request and then
 * reused, so one XrayBinaries and one FreePortsAllocator are shared by the tunnel manager, both
 * pingers and the bootstrap proxy manager. Interface-typed definitions expose desktop
 * implementations to shared code, while concrete-typed ones are consumed by other definitions
 * here. Definition order does not matter, because each `get()` resolves only when its instance is
 * first built.
 */
package com.alletia.vpn.desktop.di.modules

import com.alletia.shared.core.data.dataSource.network.ProxyLocalDataSource
import com.alletia.shared.core.data.repository.vpn.api.ClientApiErrorMapper
import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.shared.core.domain.repository.vpn.pinger.RegionPingEngine
import com.alletia.shared.core.security.api.X509CertificateSource
import com.alletia.shared.feature.vlessSubscription.domain.repository.NodePinger
import com.alletia.shared.feature.vlessSubscription.domain.repository.ShareLinkConverter
import com.alletia.vpn.core.data.vpn.routing.dataSource.RoutingLocalDataSource
import com.alletia.vpn.core.domain.network.dns.DnsTxtResolver
import com.alletia.vpn.core.domain.vpn.api.repository.MasterUrlProvider
import com.alletia.vpn.core.domain.vpn.availability.repository.VpnAvailabilityController
import com.alletia.vpn.core.domain.vpn.controller.repository.VpnControllerRepository
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import com.alletia.vpn.core.domain.vpn.routing.repository.LinksRoutingRepository
import com.alletia.vpn.desktop.vpn.data.HostIpResolver
import com.alletia.vpn.desktop.vpn.data.ShareLinkConverterImpl
import com.alletia.vpn.desktop.vpn.data.VpnAvailabilityControllerImpl
import com.alletia.vpn.desktop.vpn.data.VpnControllerRepositoryImpl
import com.alletia.vpn.desktop.vpn.engine.pinger.NodesPingerManager
import com.alletia.vpn.desktop.vpn.engine.pinger.RegionPingerManager
import com.alletia.vpn.desktop.vpn.engine.proxy.BootstrapProxyManager
import com.alletia.vpn.desktop.vpn.engine.tunnel.VpnManager
import com.alletia.vpn.desktop.vpn.system.xray.FreePortsAllocator
import com.alletia.vpn.desktop.vpn.system.xray.XrayBinaries
import java.security.KeyStore
import org.koin.core.module.Module
import org.koin.dsl.module

val vpnModule: Module = module {
    single { XrayBinaries(get<VpnLoggerRepository>()) }
    // Every component that starts Xray processes below receives this same allocator instance.
    single { FreePortsAllocator() }
    single { HostIpResolver(get<VpnLoggerRepository>()) }

    single {
        // Named arguments keep this call independent of constructor parameter order. Types such as
        // KeyStore and StringProvider must come from another module loaded into the same
        // container, or Koin throws when VpnManager is first requested.
        VpnManager(
            logger = get<VpnLoggerRepository>(),
            certificateSource = get<X509CertificateSource>(),
            keyStore = get<KeyStore>(),
            clientApiErrorMapper = get<ClientApiErrorMapper>(),
            hostIpResolver = get<HostIpResolver>(),
            binaries = get<XrayBinaries>(),
            freePortsAllocator = get<FreePortsAllocator>(),
            stringProvider = get<StringProvider>(),
        )
    }

    // Registered only under the interface type, so `get<VpnControllerRepositoryImpl>()` would not
    // resolve. The arguments are positional and must follow the constructor's parameter order.
    single<VpnControllerRepository> {
        VpnControllerRepositoryImpl(
            get<RoutingLocalDataSource>(),
            get<LinksRoutingRepository>(),
            get<MasterUrlProvider>(),
            get<VpnManager>(),
        )
    }
    single<ShareLinkConverter> { ShareLinkConverterImpl() }

    // Node and region pingers take the same three dependencies but are separate singletons.
    single<NodePinger> {
        NodesPingerManager(get<VpnLoggerRepository>(), get<XrayBinaries>(), get<FreePortsAllocator>())
    }
    single<RegionPingEngine> {
        RegionPingerManager(get<VpnLoggerRepository>(), get<XrayBinaries>(), get<FreePortsAllocator>())
    }
    // Bound to its concrete type because VpnAvailabilityControllerImpl below requests it as
    // BootstrapProxyManager.
    single { BootstrapProxyManager(get<VpnLoggerRepository>(), get<XrayBinaries>(), get<FreePortsAllocator>()) }

    single<VpnAvailabilityController> {
        VpnAvailabilityControllerImpl(
            dnsTxtResolver = get<DnsTxtResolver>(),
            routingLocalDataSource = get<RoutingLocalDataSource>(),
            bootstrapProxyManager = get<BootstrapProxyManager>(),
            proxyLocalDataSource = get<ProxyLocalDataSource>(),
        )
    }
}
