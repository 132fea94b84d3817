package com.ads.sdk

/**
 * 上报该数据
 *
 * @param key 上报字段
 * @param type 事件类型
 */
internal fun ReportData.report(
    key: String,
    type: AnalyticsManager.ReportType = AnalyticsManager.ReportType.ALL
) {
    // Reports a single-entry map whose key is this record's subKey and whose value is its value.
    AnalyticsManager.report(key, mapOf(this.subKey to this.value), type)
}
