package com.ads.sdk

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tools.pay.PayCore
import com.tools.pay.net.gson.BigDecimalTypeAdapter
import com.tools.pay.net.gson.StringTypeAdapter
import kotlinx.coroutines.CoroutineScope
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.math.BigDecimal

/** The pay module's switches: logging is off in this build. */
object AppConfig {
    /**
     * const, so checks on it are settled when the code is built, not at run time.
     */
    const val logEnabled = false
}

/** The pay loggers that PayConfig2 takes. */
object ConsoleLogger : Logger
object NoOpLogger : Logger

/** The pay module's log, on when the config says so. */
object PayLog {
    /**
     * False by default, so nothing is logged until something sets it.
     */
    var enabled = false

    fun d(msg: String) {
        if (enabled) Log.d("PaySdk", msg)
    }

    /**
     * Same as d.
     */
    fun log(msg: String) = d(msg)
}

/** Pay events for the analytics facade. */
object PayStats {
    /**
     * All pay events share the name "pay_stats"; the event text is passed as its second argument.
     */
    fun track(event: String) = Analytics.logEvent("pay_stats", event)
}

object PayToast {
    /**
     * Pay messages go through the app's ToastUtils.
     */
    fun show(msg: String) = ToastUtils.show(msg)
}

/** The pay page's events, handed to the app's report callback with their step (0 page, 1 product, 2 paid, 3 failed). */
object PayReporter {
    fun reportPageStart(source: String) = report("pay_page", source, "", 0)
    fun reportProduct(source: String, label: String) = report("pay_product", source, label, 1)
    fun reportPaySuccess(source: String, label: String) = report("pay_success", source, label, 2)
    fun reportPayFailed(source: String, label: String) = report("pay_failed", source, label, 3)

    private fun report(event: String, source: String, label: String, step: Int) {
        // Nothing is reported while no report callback is set.
        PayManager.reportCallback?.invoke(event, source, label, step)
    }
}

/** Push and message-centre events for the analytics facade. */
object PushAnalytics {
    fun reportPushArrive() = Analytics.logEvent("push", "arrive")
    fun reportPushClick() = Analytics.logEvent("push", "click")
    fun reportMessageListOpen() = Analytics.logEvent("push", "list_open")
    fun reportListShow() = Analytics.logEvent("push", "list_show")
    fun reportDetailShow() = Analytics.logEvent("push", "detail_show")
}

object ConnectivityUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when there is no active network or it isn't connected.
        return cm.activeNetworkInfo?.isConnected == true
    }
}

/** Work after PayManager2.init: the user's VIP state from the pay server. */
class PostInitTask : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The returned user isn't used here.
        PayCore.fetchUserInfo()
    }
}

/** The pay server's Gson: bad numbers read as zero, any value as text (the module's two adapters). */
object GsonProvider {
    /**
     * Built once and shared; the two adapters replace Gson's own for every String and BigDecimal
     * value.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, StringTypeAdapter())
        .registerTypeAdapter(BigDecimal::class.java, BigDecimalTypeAdapter())
        .create()

    fun get(): Gson = gson
}

/** A JSON request body of the map. */
fun Map<String, Any?>.toRequestBody(): RequestBody =
    GsonProvider.get().toJson(this).toRequestBody("application/json; charset=utf-8".toMediaType())
