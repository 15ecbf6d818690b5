/*
 * Registers one shared StringProviderImpl with Koin, bound to the StringProvider interface.
 */
package com.alletia.vpn.localization.di

import com.alletia.shared.core.domain.repository.localization.StringProvider
import com.alletia.vpn.localization.StringProviderImpl
import org.koin.dsl.module

val localizationModule = module {
    // Koin creates the instance lazily, on the first StringProvider request.
    single<StringProvider> { StringProviderImpl() }
}
