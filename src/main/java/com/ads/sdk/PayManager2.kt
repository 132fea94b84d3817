/*
 * Runs the app's payment flow. init stores the application context and config, which the other
 * methods read through lateinit fields, so init must run first. pay shows loading, asks the server
 * for an order and hands it to PayCore. It then refreshes user state on success, or maps the error
 * code to a message through onPayFailed. The fetch and unsubscribe methods turn OkHttp enqueue
 * callbacks into suspend calls.
 */
package com.ads.sdk

import kotlinx.coroutines.Dispatchers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.tools.pay.OrderInfoCallback
import com.tools.pay.PayApi
import com.tools.pay.PayCore
import com.tools.pay.PayPush
import com.tools.pay.PkgConfigCallback
import com.tools.pay.SkuListCallback
import com.tools.pay.UnsubscribeCallback
import com.evdaro.colorcall.video.rainbow.R
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Request

@SuppressLint("StaticFieldLeak")
object PayManager2 {

    lateinit var payConfig: PayConfig2

    lateinit var context: Context

    /**
     * Prefers the live user info from PayCore; while that is still null, the value stored in
     * PayPreferences is used instead.
     */
    val isSubscribed: Boolean get() = PayCore.userInfoState.value?.isSubscribed ?: PayPreferences.isSubscribed

    val userInfoState: StateFlow<UserInfo?> get() = PayCore.userInfoState

    private var loadingDialog: LoadingDialog? = null

    fun init(context: Context, payConfig: PayConfig2) {
        // Keeps the application context rather than the passed one, since this object outlives any
        // activity.
        this.context = context.applicationContext
        PayLog.enabled = payConfig.isLogEnable
        this.payConfig = payConfig

        // The network is checked only once, here: if the device is offline at init, the post-init
        // task and anti-fraud start are skipped, while push setup below still runs.
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            PayCore.scope.launch(block = PostInitTask())

            if (payConfig.isInitAntiFraud) {
                AntiFraud.get().start(context, DeviceInfo.getInfo(context), ReportUtils.getSystemInfo(context))
            }
        }
        payConfig.pushConfig?.run {
            PayPush.init(context, appKey, messageSecret, pushMessageHandler)
        }
    }

    suspend fun checkCredential(account: String, credential: String): Boolean {
        return PayApi.checkCredential(account, credential)
    }

    /**
     * Suspends until UnsubscribeCallback resumes the continuation, then casts that value to
     * ServerConfig?; the POST body is built from an empty map.
     */
    suspend fun unsubscribe(): ServerConfig? = suspendCancellableCoroutine<Any?> {
        val reqMap = emptyMap<String, String>()
        val url = "${PayApi.baseUrl}/api/v1/sku/payment/unsubscribe"
        val request = Request.Builder().url(url).post(reqMap.toRequestBody()).build()
        PayApi.httpClient.newCall(request).enqueue(UnsubscribeCallback(it))
    } as ServerConfig?

    suspend fun fetchSubscribeInfo(): OrderInfo? = suspendCancellableCoroutine<Any?> {
        val url = "${PayApi.baseUrl}/api/v1/user/subscribe/info"
        val request = Request.Builder().url(url).get().build()
        PayApi.httpClient.newCall(request).enqueue(OrderInfoCallback(it))
    } as OrderInfo?

    suspend fun fetchSkuConfig(): PkgConfig? = suspendCancellableCoroutine<Any?> {
        val url = "${PayApi.baseUrl}/api/v1/sku/config"
        val request = Request.Builder().url(url).get().build()
        PayApi.httpClient.newCall(request).enqueue(PkgConfigCallback(it))
    } as PkgConfig?

    @Suppress("UNCHECKED_CAST")
    suspend fun fetchSkuList(): List<SkuInfo>? = suspendCancellableCoroutine<Any?> {
        val url = "${PayApi.baseUrl}/api/v1/sku/skuAll"
        val request = Request.Builder().url(url).get().build()
        // The result is cast to List<SkuInfo>? without checking element types, because generics
        // are erased at runtime.
        PayApi.httpClient.newCall(request).enqueue(SkuListCallback(it))
    } as List<SkuInfo>?

    suspend fun queryUserInfo() = PayCore.fetchUserInfo()

    fun showLoading(activity: Activity) {
        // A showLoading callback in the config replaces the built-in dialog; the elvis falls
        // through only when callbacks or showLoading is null, since invoke otherwise returns Unit.
        payConfig.callbacks?.showLoading?.invoke(activity) ?: run {
            // Reuses one dialog so repeated calls do not stack dialogs, but only in the activity
            // it was built for: one left behind by a destroyed activity is replaced.
            if (loadingDialog?.ownerActivity !== activity) {
                loadingDialog = LoadingDialog(activity)
            }
            loadingDialog?.show()
        }
    }

    fun dismissLoading(activity: Activity) {
        payConfig.callbacks?.dismissLoading?.invoke(activity) ?: run {
            loadingDialog?.dismiss()
            // Clearing the reference makes the next showLoading build a fresh dialog; the activity
            // argument is used only by the custom callback.
            loadingDialog = null
        }
    }

    fun <T> onPayFailed(activity: Activity, feed: T, errorMsg: String, errCode: Int, onFail: ((feed: T, errCode: Int, errMsg: String) -> Unit)?) {
        PayLog.log("pay onPayFailed $errCode")
        // Loading is dismissed first, so the failure callback or alert never appears under a
        // spinner.
        dismissLoading(activity)
        if (onFail != null)
            onFail(feed, errCode, errorMsg)
        else {
            AlertDialog.Builder(activity)
                .setMessage(errorMsg).setPositiveButton(activity.getString(R.string.ok), null).show()
        }
    }

    /**
     * Channel 0 and 1 map to app names; any other value gives an empty string, so code -10 with
     * payType 2 shows the not-installed message with a blank name.
     */
    fun getChannelName(channel: Int): String {
        return when (channel) {
            0 -> context.getString(R.string.pay_sdk_wx_app)
            1 -> context.getString(R.string.pay_sdk_alipay_app)
            else -> ""
        }
    }

    fun pay(
        activity: BaseActivity, sku: SkuInfo,
        onSuccess: ((feed: SkuInfo) -> Unit)?,
        onFail: ((feed: SkuInfo, errCode: Int, errMsg: String) -> Unit)?
    ) {
        PayLog.log("pay $sku")
        // Runs in the activity's lifecycle scope, so the whole flow is cancelled if the activity
        // is destroyed.
        activity.lifecycleScope.launch {
            showLoading(activity)
            val orderInfo = PayApi.queryOrder(sku.skuId)
            if (orderInfo == null) {
                val errorMsg = activity.getString(R.string.pay_sdk_failed_to_pay_no_order)
                onPayFailed(activity, sku, errorMsg, -3, onFail)
            } else {
                val errCode = PayCore.pay(activity, orderInfo, sku.payType)
                if (errCode == 0) {
                    PayStats.track("pay_suc")
                    // Marks the cached user as subscribed right away, before the server refresh;
                    // if no user info is cached, the value stays null.
                    PayCore.userInfoState.value = PayCore.userInfoState.value?.copy(subscribeStatus = 1)
                    dismissLoading(activity)
                    // The refresh runs on the IO dispatcher and is awaited before onSuccess or the
                    // success toast runs.
                    withContext(Dispatchers.IO) { queryUserInfo() }
                    if (onSuccess != null)
                        onSuccess(sku)
                    else
                        showPaySuccess()
                    return@launch
                }
                // Example: -2 gives the user-cancel text, -10 the not-installed text naming the
                // sku's channel, any other non-zero code the generic text.
                val errMsg = when(errCode) {
                    -2 -> context.getString(R.string.pay_sdk_failed_to_pay_user_cancel)
                    -10 -> context.getString(R.string.pay_sdk_failed_not_install, getChannelName(sku.payType))
                    else -> context.getString(R.string.pay_sdk_failed_to_pay)
                }
                onPayFailed(activity, sku, errMsg, errCode, onFail)
            }
        }
    }

    fun showPaySuccess() {
        PayToast.show(context.getString(R.string.pay_sdk_pay_success))
    }

    fun openAlipay() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=20000024"))
            // This flag is required because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            // opening the Alipay app may fail; it is ignored
        }
    }
}
