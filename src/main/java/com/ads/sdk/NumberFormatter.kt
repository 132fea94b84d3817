/*
 * Formats counts, durations and start times as short display strings.
 */
package com.ads.sdk

import java.util.Locale

object NumberFormatter {

    fun formatCount(count: Int): String {
        return if (count < 1000) {
            "$count"
        } else {
            // Counts of 1000 and above are shown in units of 10000 with two decimals: 12345 ->
            // "1.23w", 1500 -> "0.15w".
            String.format(Locale.ENGLISH, "%1$.2fw", count.toFloat() / 10000f)
        }
    }

    fun formatDuration(millis: Int): String {
        // Whole seconds are truncated, so 125999 ms becomes "2:05".
        val seconds: Int = millis / 1000
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60

        val minuteStr = String.format("%01d", minutes)
        val secondStr = String.format("%02d", remainingSeconds)

        return "$minuteStr:$secondStr"
    }

    /** "MM-dd HH:mm" of a time in ms, in the device's time zone. */
    fun formatStartTime(time: Long): String =
        java.text.SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(java.util.Date(time))
}
