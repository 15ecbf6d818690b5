/*
 * Lists support contact channels, each pairing a Compose string resource for its title and a
 * drawable resource for its icon with a destination string. Telegram and WhatsApp hold https
 * links, while EMAIL holds a bare address with no scheme.
 */
package com.alletia.vpn.ui.model.settings.support

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.email
import alnelix.composeapp.generated.resources.support_channel_email
import alnelix.composeapp.generated.resources.support_channel_telegram
import alnelix.composeapp.generated.resources.support_channel_whatsapp
import alnelix.composeapp.generated.resources.telegram
import alnelix.composeapp.generated.resources.whatsapp

/**
 * The entries follow declaration order, so iterating them yields Telegram, then WhatsApp, then
 * Email.
 */
enum class SupportChat(val titleRes: StringResource, val iconRes: DrawableResource, val link: String) {
    TELEGRAM(
        Res.string.support_channel_telegram,
        Res.drawable.telegram,
        "https://t.me/example_support_bot"
    ),
    WHATSAPP(
        Res.string.support_channel_whatsapp,
        Res.drawable.whatsapp,
        "https://wa.me/15550100000"
    ),
    /**
     * This link is a plain address, not a URI with a mailto scheme.
     */
    EMAIL(
        Res.string.support_channel_email,
        Res.drawable.email,
        "support@vpn.example"
    )
}
