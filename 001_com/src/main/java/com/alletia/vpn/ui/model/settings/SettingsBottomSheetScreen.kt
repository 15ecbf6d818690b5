/*
 * Six enum constants naming settings sub-screens, from Profile through PromoCode.
 */
package com.alletia.vpn.ui.model.settings

enum class SettingsBottomSheetScreen {
    Profile,
    Language,
    NetworkSettings,
    Support,
    Debug,
    PromoCode
}
