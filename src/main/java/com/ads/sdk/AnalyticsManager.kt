/*
 * Keeps one shared list of reporting channels and forwards init, start, report and flush calls to
 * each non-null entry in insertion order, always passing the application context from App. The
 * list receives three channels when the object is first used. report only reaches channels whose
 * supports accepts the chosen type's code.
 */
package com.ads.sdk

import android.content.Context
import com.evdaro.colorcall.video.ring.App

object AnalyticsManager {

    // 渠道列表（懒加载）
    private val lazyChannels: Lazy<ArrayList<ReportChannel?>> = lazy{
        ArrayList<ReportChannel?>()
    }
    /**
     * Delegating to the lazy means the first access, from the init block below, creates the empty
     * list.
     */
    val channels:MutableList<ReportChannel?> by lazyChannels

    init {
        channels.add(FunReportChannel())
        channels.add(UmReportChannel())
        channels.add(BigDataReportChannel())
    }

    @JvmStatic
    fun initAll() {
        channels.forEach {
            if (it != null) {
                val context: Context = App.application.applicationContext
                it.init(context)
            }
        }
    }

    @JvmStatic
    fun startAll() {
        channels.forEach {
            if (it != null) {
                val context: Context = App.application.applicationContext
                it.start(context)
            }
        }
    }

    /**
     * 上报事件
     * @param key 事件名称
     * @param map 可选事件参数，为 null 时不带参数上报
     */
    @JvmStatic
    fun report(
        key: String,
        map: Map<String, String>?=null,
        reportType: ReportType=ReportType.ALL
    ) {
        channels.forEach {
            // The == true check skips null entries as well as channels that reject the code.
            if (it?.supports(reportType.code) == true) {
                if (map == null) {
                    it?.report(App.application.applicationContext, key)
                } else {
                    it?.report(App.application.applicationContext, key, map)
                }
            }
        }
    }

    /** 上报单个参数事件（快捷方法） */
    fun reportSingle(
        key: String,
        params: String,
        value: String,
        reportType: ReportType=ReportType.ALL){
        // For example, reportSingle("open", "from", "push") reports open with the map {from=push}.
        report(key, mapOf(params to value),reportType)
    }

    fun flushAll() {
        channels.forEach {
            if (it != null) {
                val context: Context = App.application.applicationContext
                it.flush(context)
            }
        }
    }

    // 上报类型枚举
    enum class ReportType(val code: Int) {
        FUN(1),
        UM(2),
        ALL(3),     // 所有平台
        BIGDATA(4)   // 大数据
    }

}
