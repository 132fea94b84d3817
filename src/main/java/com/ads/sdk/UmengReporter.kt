/*
 * Logs a report value and forwards it to AnalyticsManager with no extra data.
 */
package com.ads.sdk

object UmengReporter {
    fun sendReport(value: String) {
        Logger.d("NewUmeng", "send report: $value")

        AnalyticsManager.report(value, null)
    }
}
