/*
 * Converts between ISO-style date-time strings and epoch milliseconds through one shared UTC
 * SimpleDateFormat, locked on every use since that class is not thread-safe.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Parses `yyyy-MM-ddTHH:mm:ss` with an optional `±HH:mm` offset into epoch millis; 0 on failure. */
fun parseTimestamp(value: String?): Long {
    if (value.isNullOrBlank() || value.length < 19) return 0L
    return try {
        val core = value.substring(0, 19) // "yyyy-MM-ddTHH:mm:ss"
        val base = synchronized(isoFormat) {
            isoFormat.parse(core)?.time ?: 0L
        }
        val tail = value.substring(19) // ±HH:mm (or empty)
        // The colon is optional, so +0530 matches too; a trailing Z leaves base unchanged.
        val match = Regex("([+-])(\\d{2}):?(\\d{2})$").find(tail)
        if (match != null) {
            val sign = if (match.groupValues[1] == "+") 1 else -1
            val offsetMin = sign * (match.groupValues[2].toInt() * 60 + match.groupValues[3].toInt())
            // Local time minus its offset gives UTC: +02:00 yields offsetMin 120, so 7,200,000 ms
            // are subtracted.
            base - offsetMin * 60_000L
        } else {
            base
        }
    } catch (e: Exception) {
        0L
    }
}

private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * Returns now minus millis in UTC, suffixed with Z, a form parseTimestamp reads back.
 */
fun isoNowMinus(millis: Long): String {
    val d = Date(System.currentTimeMillis() - millis)
    val s = synchronized(isoFormat) { isoFormat.format(d) }
    return "${s}Z"
}
