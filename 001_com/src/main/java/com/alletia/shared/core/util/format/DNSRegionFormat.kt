/*
 * Gives DNS regions a display name and a flag, falling back to the code when the server left them
 * blank.
 */
package com.alletia.shared.core.util.format

import com.alletia.vpn.core.domain.common.model.DNSRegion

// The JVM getter would clash with getDisplayName() below, so it gets its own name.
/** The region's name as lists show and search it; the code when the server gives no name. */
@get:JvmName("displayNameOf")
val DNSRegion.displayName: String
    get() = name.ifBlank { code.uppercase() }

fun DNSRegion.getDisplayName(): String = displayName

/**
 * The region's flag emoji: the server's flag, or one made from a two-letter country code when the
 * server gives none.
 */
fun DNSRegion.getDisplayFlag(): String {
    if (flag.isNotBlank()) return flag
    // Only the first two letters count. For example, "de-1" gives the regional indicators for D
    // and E, the German flag, while "1a" or "x" gives an empty string.
    val country = code.take(2).uppercase()
    if (country.length != 2 || !country.all { it in 'A'..'Z' }) return ""
    return country.map { letter -> String(Character.toChars(REGIONAL_INDICATOR_A + (letter - 'A'))) }
        .joinToString("")
}

private const val REGIONAL_INDICATOR_A = 0x1F1E6
