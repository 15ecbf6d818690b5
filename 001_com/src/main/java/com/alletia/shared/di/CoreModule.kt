/*
 * Registers the core singletons with Koin: a file-backed logger, one shared PKCS12 key store, a
 * certificate source built from another graph binding, the client API error mapper, the master URL
 * provider and the DoH TXT resolver. Every binding is a single, so all consumers that resolve one
 * of these types share the same instance.
 */
package com.alletia.shared.di

import com.alletia.shared.core.data.repository.vpn.api.ClientApiErrorMapper
import com.alletia.shared.core.security.api.X509CertificateSource
import com.alletia.shared.core.security.impl.DatabaseX509CertificateSource
import com.alletia.vpn.core.data.network.dns.DohTxtResolver
import com.alletia.vpn.core.data.vpn.api.repository.MasterUrlProviderImpl
import com.alletia.vpn.core.data.vpn.logger.FileVpnLoggerRepository
import com.alletia.vpn.core.domain.network.dns.DnsTxtResolver
import com.alletia.vpn.core.domain.vpn.api.repository.MasterUrlProvider
import com.alletia.vpn.core.domain.vpn.logger.repository.VpnLoggerRepository
import java.security.KeyStore
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Core services: the log, the client certificate and its key store, the client API's error
 * mapping and domain, and the DoH TXT lookup.
 */
val coreModule: Module = module {
    single<VpnLoggerRepository> { FileVpnLoggerRepository() }
    // An unloaded PKCS12 store; MtlsHttpClientFactoryImpl fills it with the stored pair.
    single<KeyStore> { KeyStore.getInstance("PKCS12") }
    single<X509CertificateSource> { DatabaseX509CertificateSource(get()) }
    single { ClientApiErrorMapper() }
    single<MasterUrlProvider> { MasterUrlProviderImpl() }
    single<DnsTxtResolver> { DohTxtResolver() }
}
