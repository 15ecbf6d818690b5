/*
 * Registers account data and screen components with Koin as singles, so each has one instance for
 * the app's lifetime. AppDatabase, and the certificate source and key store that the client
 * factory takes, must come from other modules.
 */
package com.alletia.shared.di

import com.alletia.shared.core.data.dataSource.local.AccountLocalDataSource
import com.alletia.shared.core.data.dataSource.network.ProjectApiRemoteDataSource
import com.alletia.shared.core.data.dataSource.network.ProxyLocalDataSource
import com.alletia.shared.core.data.dataSource.network.ProxyLocalDataSourceImpl
import com.alletia.shared.feature.account.presentation.PromocodeComponent
import com.alletia.shared.feature.account.presentation.UserComponent
import com.alletia.shared.feature.auth.data.AuthRepository
import com.alletia.shared.feature.auth.presentation.CodeComponent
import com.alletia.shared.feature.auth.presentation.LoginComponent
import com.alletia.shared.feature.confirmConsent.presentation.ConfirmConsentComponent
import com.alletia.shared.feature.prepareMain.presentation.PrepareMainComponent
import com.alletia.shared.feature.settings.presentation.LanguageComponent
import com.alletia.shared.feature.settings.presentation.SettingsComponent
import com.alletia.shared.feature.startApp.presentation.StartAppComponent
import com.alletia.shared.feature.subscription.presentation.SubscriptionComponent
import com.alletia.vpn.core.network.httpclient.impl.client.MtlsHttpClientFactoryImpl
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Account data (settings store, project API, sign-in) and the components of the start, consent,
 * language, sign-in, profile, promo-code and subscription screens. Components are singles, so view
 * models that share one also share its state.
 */
val accountModule: Module = module {
    // The same instance is the ProxyLocalDataSource the bootstrap proxy writes its port to and the
    // proxy provider of the project API's clients.
    single { ProxyLocalDataSourceImpl(get()) } bind ProxyLocalDataSource::class
    // A single instance, so everyone who watches the token watches the same StateFlow.
    single { AccountLocalDataSource(get()) }
    // The client factory is built here and not registered, so only this data source uses it. Its
    // proxy provider is the ProxyLocalDataSourceImpl above, looked up by its own class.
    single {
        ProjectApiRemoteDataSource(
            httpClientFactory = MtlsHttpClientFactoryImpl(
                certificateSource = get(),
                keyStore = get(),
                inboundPortProvider = get<ProxyLocalDataSourceImpl>(),
            ),
            accountLocalDataSource = get(),
        )
    }
    single { AuthRepository(get(), get(), get()) }

    // Each get() resolves the next constructor parameter by its type, so a new parameter needs one
    // more get().
    single { StartAppComponent(get(), get(), get(), get()) }
    single { ConfirmConsentComponent(get(), get()) }
    single { LanguageComponent(get()) }
    single { SettingsComponent(get()) }
    single { LoginComponent(get(), get()) }
    single { CodeComponent(get(), get(), get()) }
    single { UserComponent(get(), get(), get()) }
    single { PrepareMainComponent(get()) }
    single { PromocodeComponent(get(), get()) }
    single { SubscriptionComponent(get(), get(), get()) }
}
