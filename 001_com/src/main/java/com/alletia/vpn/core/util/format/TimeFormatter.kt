/*
 * Turns API timestamps into a display date, epoch milliseconds, and a countdown that never goes
 * negative.
 */
package com.alletia.vpn.core.util.format

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Works on ISO-8601 instants as the API sends them ("2026-01-31T12:00:00Z", an offset is also
 * accepted). Dates are shown in the system time zone.
 */
object TimeFormatter {

    /**
     * Pads day and month to two digits; the pattern holds only numbers, so the output reads the
     * same in any locale.
     */
    private val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    /**
     * Both public conversions go through here. A string without a valid offset throws
     * DateTimeParseException, which reaches the caller.
     */
    private fun parse(isoTime: String): Instant = OffsetDateTime.parse(isoTime).toInstant()

    /** The calendar date of the instant, e.g. "31.01.2026". */
    fun formatToDate(isoTime: String): String =
        parse(isoTime).atZone(ZoneId.systemDefault()).format(dateFormat)

    /** The instant as Unix time in milliseconds. */
    fun formatToUnix(isoTime: String): Long = parse(isoTime).toEpochMilli()

    /** Milliseconds from now until the given Unix time in milliseconds; 0 once it has passed. */
    fun getTimeDiffMillis(time: Long): Long = (time - System.currentTimeMillis()).coerceAtLeast(0L)
}
