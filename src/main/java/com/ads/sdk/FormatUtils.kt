package com.ads.sdk

import java.util.Locale

/** Counts and durations as the lists show them. */
object FormatUtils {
    /** 9999 stays "9999"; 12345 becomes "1.2万". */
    @JvmStatic
    fun formatCount(count: Long): String =
        if (count < 10000) count.toString() else String.format(Locale.US, "%.1f万", count / 10000.0)

    /** Seconds as "m:ss", e.g. 75 -> "1:15". */
    @JvmStatic
    fun formatDuration(seconds: Long): String = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
}
