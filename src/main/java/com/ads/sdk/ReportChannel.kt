package com.ads.sdk

import android.content.Context
import com.milavia.report.sdk.FunReportSdk
import org.json.JSONObject

/**
 * One reporting back end of AnalyticsManager. supports() takes an AnalyticsManager.ReportType
 * code; ALL reaches every channel.
 */
interface ReportChannel {
    /**
     * init, start and flush do nothing unless a channel overrides them.
     */
    fun init(context: Context) {}
    fun start(context: Context) {}
    fun supports(code: Int): Boolean
    fun report(context: Context, key: String)
    fun report(context: Context, key: String, map: Map<String, String>)
    fun flush(context: Context) {}
}

/**
 * A channel accepts its own code and ALL.
 */
private fun matches(code: Int, own: AnalyticsManager.ReportType) =
    code == own.code || code == AnalyticsManager.ReportType.ALL.code

/** The vendor's report SDK. */
class FunReportChannel : ReportChannel {
    override fun supports(code: Int) = matches(code, AnalyticsManager.ReportType.FUN)
    override fun report(context: Context, key: String) = FunReportSdk.getInstance().reportEvent(key)
    /**
     * The map is sent to the SDK as a single JSON string.
     */
    override fun report(context: Context, key: String, map: Map<String, String>) =
        FunReportSdk.getInstance().reportEvent(key, JSONObject(map).toString())
}

/** Umeng statistics: the events go to the log, as no Umeng SDK is linked. */
class UmReportChannel : ReportChannel {
    override fun supports(code: Int) = matches(code, AnalyticsManager.ReportType.UM)
    /**
     * Only written to the log.
     */
    override fun report(context: Context, key: String) = Logger.d("UmReport", key)
    override fun report(context: Context, key: String, map: Map<String, String>) = Logger.d("UmReport", "$key $map")
}

/** The big-data report SDK behind ReportUtils. */
class BigDataReportChannel : ReportChannel {
    override fun supports(code: Int) = matches(code, AnalyticsManager.ReportType.BIGDATA)
    /**
     * An empty string is passed in place of extra values.
     */
    override fun report(context: Context, key: String) = ReportUtils.reportEvent(context, key, "")
    override fun report(context: Context, key: String, map: Map<String, String>) =
        ReportUtils.reportWithJson(context, key, JSONObject(map))
}
