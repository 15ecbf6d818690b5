/*
 * Registers the UI layer's view models with a Koin container so screens can get them by type. Each
 * constructor takes one argument that Koin fills with get() when the object is first created, so a
 * matching definition must be loaded or that request fails.
 */
package com.alletia.vpn.ui.di

import com.alletia.vpn.ui.viewModel.AuthViewModel
import com.alletia.vpn.ui.viewModel.CodeViewModel
import com.alletia.vpn.ui.viewModel.ConfirmConsentViewModel
import com.alletia.vpn.ui.viewModel.DnsViewModel
import com.alletia.vpn.ui.viewModel.ExcludeDomainViewModel
import com.alletia.vpn.ui.viewModel.GeositeBlockViewModel
import com.alletia.vpn.ui.viewModel.HomeViewModel
import com.alletia.vpn.ui.viewModel.LanguageViewModel
import com.alletia.vpn.ui.viewModel.LogsViewModel
import com.alletia.vpn.ui.viewModel.NetworkSettingsViewModel
import com.alletia.vpn.ui.viewModel.PrepareMainViewModel
import com.alletia.vpn.ui.viewModel.PromocodeViewModel
import com.alletia.vpn.ui.viewModel.RoutingLinksViewModel
import com.alletia.vpn.ui.viewModel.SettingsViewModel
import com.alletia.vpn.ui.viewModel.StartAppViewModel
import com.alletia.vpn.ui.viewModel.SubscriptionViewModel
import com.alletia.vpn.ui.viewModel.UserViewModel
import com.alletia.vpn.ui.viewModel.VlessSubscriptionsViewModel

import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

val uiModule: Module = module {
    // Declared with single, so one instance is created lazily and shared by every caller for the
    // container's lifetime, not tied to a screen.
    single { StartAppViewModel(get()) }
    // Each viewModel definition is kept per ViewModelStore owner, so it survives configuration
    // changes and is rebuilt after its owner is destroyed.
    viewModel { AuthViewModel(get()) }
    viewModel { CodeViewModel(get()) }
    viewModel { PrepareMainViewModel(get()) }
    viewModel { HomeViewModel(get()) }
    viewModel { ConfirmConsentViewModel(get()) }
    viewModel { PromocodeViewModel(get()) }
    viewModel { LanguageViewModel(get()) }
    viewModel { SettingsViewModel(get()) }
    viewModel { UserViewModel(get()) }
    viewModel { LogsViewModel(get()) }
    viewModel { NetworkSettingsViewModel(get()) }
    viewModel { DnsViewModel(get()) }
    viewModel { RoutingLinksViewModel(get()) }
    viewModel { ExcludeDomainViewModel(get()) }
    viewModel { GeositeBlockViewModel(get()) }
    viewModel { SubscriptionViewModel(get()) }
    viewModel { VlessSubscriptionsViewModel(get()) }
}
