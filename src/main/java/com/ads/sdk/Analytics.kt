package com.ads.sdk

import org.json.JSONObject

/**
 * The screens' event facade over AnalyticsManager. An event is a key with one value or a map of
 * values; the optional third argument is the Umeng event id, which UmengReporter sends as well.
 */
object Analytics {
    @JvmStatic
    @JvmOverloads
    fun logEvent(key: String, value: String, umengId: String? = null) {
        AnalyticsManager.report(key, mapOf(key to value))
        if (umengId != null) UmengReporter.sendReport(umengId)
    }

    @JvmStatic
    fun logEvent(key: String, params: Map<String, Any?>) {
        AnalyticsManager.report(key, params.mapValues { it.value.toString() })
    }

    @JvmStatic
    fun logEvent(key: String, json: JSONObject) {
        AnalyticsManager.report(key, mapOf(key to json.toString()))
    }
}
