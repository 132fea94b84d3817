// Stand-in for the big-data report SDK behind ReportUtils (SdkSettings, ConfigProvider, SdkCore,
// EventReporter, ThreadUtils, DeviceInfo), which no registry serves: events go to the log, the
// config cache stays empty and nothing is sent anywhere.
package com.ads.sdk

import android.content.Context
import android.os.Build
import android.util.Log
import java.util.concurrent.Executors

object SdkSettings {
    @JvmStatic
    var sourceId: Int = 0
}

object ConfigProvider {
    interface UrlProvider {
        fun getTokenUrl(): String
        fun getFeedbackUrl(): String
        fun getDataUrl(): String
        fun getRefreshTokenUrl(): String
    }

    @JvmStatic var urlProvider: UrlProvider? = null
    @JvmStatic var appId: String? = null
    @JvmStatic var logEnabled: Boolean = false

    @JvmStatic
    fun init(context: Context, useCache: Boolean) {
    }
}

object SdkCore {
    class RequestConfig {
        @JvmField var path: String? = null
        @JvmField var context: Context? = null
        @JvmField var debug: Boolean = false
        @JvmField var packageName: String? = null
        @JvmField var appId: String? = null
    }

    fun interface DataListener {
        fun onData(key: String, data: String)
    }

    @JvmStatic
    fun start(config: RequestConfig) {
        Log.d("SdkCore", "start ${config.path}")
    }

    @JvmStatic
    fun readCache(key: String): String = ""

    @JvmStatic
    fun registerListener(key: String, listener: DataListener) {
    }
}

class EventReporter private constructor() {
    fun report(key: String, type: Int, count: Int, channel: Int, value: String) {
        Log.d("EventReporter", "$key $value")
    }

    companion object {
        private val instance = EventReporter()

        @JvmStatic
        fun getInstance(context: Context): EventReporter = instance
    }
}

object ThreadUtils {
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun execute(runnable: Runnable) = executor.execute(runnable)
}

object DeviceInfo {
    @JvmStatic
    fun getInfo(context: Context): String =
        "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE} ${context.packageName}"
}
