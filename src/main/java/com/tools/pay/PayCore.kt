/*
 * Starts a payment in the WeChat or Alipay app and suspends until a result code arrives. All
 * payments share one resultFlow field: pay() puts a fresh flow there and waits on it, and
 * onPayResult emits into it to wake pay(). handleWxIntent routes WeChat's reply through the same
 * IWXAPI that sent the request. fetchUserInfo loads the user record and mirrors it into
 * userInfoState and the stored subscription flag.
 */
package com.tools.pay

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.ads.sdk.BaseActivity
import com.ads.sdk.PayLog
import com.ads.sdk.PayParams
import com.ads.sdk.PayPreferences
import com.ads.sdk.PayManager2
import com.ads.sdk.UserInfo
import com.ads.sdk.openAliCyclePaySignPage
import com.ads.sdk.payByAli
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request

object PayCore {
    /**
     * Null when no payment is waiting. Each pay() that starts a payment replaces it, and the
     * collector clears it after taking the first result.
     */
    private var resultFlow: MutableSharedFlow<Int>? = null
    /**
     * Created on the first WeChat payment with that call's appId and reused afterwards, even if a
     * later call passes another appId.
     */
    private var wxApi: IWXAPI? = null

    suspend fun pay(
        activity: BaseActivity,
        payReq: PayParams,
        channel:Int,
    ): Int {
        PayLog.d("callPay payChannel $channel")
        when (channel) {
            0 -> {
                if (wxApi == null) {
                    val appId = payReq.appId
                    wxApi = WXAPIFactory.createWXAPI(PayManager2.context, appId, false)
                    wxApi!!.registerApp(appId)
                }
                if (wxApi != null) {
                    if (wxApi!!.isWXAppInstalled) {
                        PayLog.d("callPay payByWx")
                        // Replay 1 with DROP_OLDEST makes tryEmit always succeed and keeps the
                        // latest code, so a result sent before collection starts is still
                        // delivered.
                        resultFlow = MutableSharedFlow(1,1, BufferOverflow.DROP_OLDEST)
                        val req = PayReq().apply {
                            this.appId = payReq.appId
                            this.partnerId = payReq.partnerId
                            this.prepayId = payReq.prepayId
                            this.packageValue = payReq.packageValue
                            this.nonceStr = payReq.nonceStr
                            this.timeStamp = payReq.timeStamp
                            this.sign = payReq.sign
                        }
                        wxApi!!.sendReq(req)
                    } else {
                        // -10 is returned when the needed payment app is missing, and nothing is
                        // waited on.
                        return -10
                    }
                } else {
                    return -10
                }
            }
            1 -> {
                val aliPayUrl = payReq.aliPayParams
                if (aliPayUrl.startsWith("https://openapi.alipay.com/gateway.do?")) {
                    val packageInfo =
                        try {
                            PayManager2.context.packageManager
                                .getPackageInfo("com.eg.android.AlipayGphone", 0)
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                            null
                        }
                    // getPackageInfo throws when the package is absent, and the catch turns that
                    // into null, so the call returns -10.
                    if (packageInfo == null) {
                        return -10
                    }

                    val orderNo = payReq.payOrderId
                    resultFlow = MutableSharedFlow(1,1, BufferOverflow.DROP_OLDEST)
                    try {
                        val url = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=${
                            aliPayUrl.removePrefix("https://openapi.alipay.com/gateway.do?")
                        }"
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        activity.lifecycleScope.launch {
                            openAliCyclePaySignPage(activity,orderNo)
                        }
                    } catch (e: Exception) {
                        // If the app cannot be started, -1 lands in the replay slot, so the wait
                        // below ends at once with -1.
                        resultFlow?.tryEmit(-1)
                    }
                } else {
                    PayLog.d("callPay payByAli")
                    resultFlow = MutableSharedFlow(1,1, BufferOverflow.DROP_OLDEST)
                    activity.lifecycleScope.launch {payByAli(activity, aliPayUrl)}
                }
            }
            else -> {
                PayLog.d("callPay payChannel not found")
                return -1
            }
        }

        PayLog.d("callPay payResultFlow $resultFlow")
        var payResult = -1
        if (resultFlow != null) {
            PayLog.d("callPay waiting")
            // join() suspends pay() until this collector ends. If the activity's lifecycle scope
            // is cancelled first, payResult stays -1.
            activity.lifecycleScope.launch {
                resultFlow?.collectLatest { result ->
                    PayLog.d("callPay payResult collect $result")
                    // After the first code, the collector clears the flow and cancels its own
                    // coroutine, which ends collection and lets join() return.
                    payResult = result
                    resultFlow = null
                    // only the first result is needed, stop collecting
                    cancel()
                }
            }.join()
        } else {
            PayLog.d("callPay return payResult")
            return payResult
        }
        return payResult
    }

    /** Hands a payment result (0 paid, -2 cancelled, other codes failed) to the pay() waiting for it. */
    fun onPayResult(code: Int) {
        resultFlow?.tryEmit(code)
    }

    /** Passes WeChat's answer intent to the API that sent the request; false when none did. */
    fun handleWxIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean =
        wxApi?.handleIntent(intent, handler) ?: false

    val scope = MainScope()
    /**
     * Holds the last fetched user, or null after a failed fetch.
     */
    val userInfoState = MutableStateFlow<UserInfo?>(null)

    suspend fun fetchUserInfo(): UserInfo? {
        val url = PayApi.baseUrl + "/api/v1/user/info"
        // Suspends until UserInfoCallback resumes. That callback only resumes with a UserInfo or
        // null, so the cast holds.
        val userInfo = suspendCancellableCoroutine<Any?> { cont ->
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            PayApi.httpClient.newCall(request).enqueue(UserInfoCallback(cont))
        } as UserInfo?
        if (userInfo != null) {
            userInfoState.tryEmit(userInfo)
            PayPreferences.isSubscribed = userInfo.isVip
        } else {
            userInfoState.tryEmit(null)
            // A failed fetch clears the stored subscription flag as well as the state.
            PayPreferences.isSubscribed = false
        }
        return userInfo
    }
}
