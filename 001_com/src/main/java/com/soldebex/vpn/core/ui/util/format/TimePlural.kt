package com.soldebex.vpn.core.ui.util.format

// Picks the one/few/many plural form from the last digits of value.
fun timePlural(value: Int, one: String, few: String, many: String) = when {
    (value % 100 in 11..19) -> many
    else -> when (value % 10) {
        // Only reached outside 11..19, so 21 gives one and 12 gives many.
        1 -> one
        2, 3, 4 -> few
        else -> many
    }
}
