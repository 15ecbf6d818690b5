/*
 * Turns a byte count into a short value and unit for display. It divides by 1024 until the value
 * is below 1024 or the largest unit is reached.
 */
package com.alletia.vpn.core.util.format

import java.util.Locale

/**
 * Formats byte counts in binary units (1 KB = 1024 B). Bytes are shown whole; larger units with
 * one decimal, e.g. 1610612736 gives "1.5" and "GB".
 */
object TrafficFormatter {

    private val units = listOf("B", "KB", "MB", "GB", "TB")

    /** Splits a byte count into a display value and its unit. */
    fun formatToValueSuffix(bytes: Long): Pair<String, String> {
        var value = bytes.coerceAtLeast(0L).toDouble()
        var unitIndex = 0
        // Negative counts show as "0" and "B". The loop stops at TB, so 2048 TB of bytes gives
        // "2048.0" and "TB".
        while (value >= 1024 && unitIndex < units.lastIndex) {
            value /= 1024
            unitIndex++
        }
        val text = if (unitIndex == 0) {
            value.toLong().toString()
        } else {
            // Locale.ROOT keeps the decimal separator a dot on every device locale.
            String.format(Locale.ROOT, "%.1f", value)
        }
        return text to units[unitIndex]
    }

    /** The same value and unit in one string, e.g. "1.5 GB". */
    fun formatToString(bytes: Long): String {
        val (value, unit) = formatToValueSuffix(bytes)
        return "$value $unit"
    }
}
