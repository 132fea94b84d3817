package com.ads.sdk

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.alipay.sdk.app.PayTask
import com.tools.pay.PayCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/** Pays an Alipay order string with the Alipay SDK; PayCore gets 0 (9000 paid), -2 (6001 cancelled) or -1. */
suspend fun payByAli(activity: Activity, orderInfo: String) {
    // payV2 blocks until the Alipay flow ends, so it runs on the IO dispatcher, off the main
    // thread.
    val result = withContext(Dispatchers.IO) { PayTask(activity).payV2(orderInfo, true) }
    PayCore.onPayResult(
        when (result["resultStatus"]) {
            "9000" -> 0
            "6001" -> -2
            else -> -1
        }
    )
}

/**
 * The Alipay app was opened to sign the periodic deduction of order orderNo: once the user is back
 * on the page, PayCore gets 0 when the server's latest order is that one and active, else -2.
 */
suspend fun openAliCyclePaySignPage(activity: BaseActivity, orderNo: String) {
    // Suspends until the page resumes after a pause, that is, the user came back from Alipay.
    suspendCancellableCoroutine { cont ->
        val observer = object : LifecycleEventObserver {
            var left = false

            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // addObserver replays ON_RESUME at once on a page that is already resumed; the
                // pause flag makes only a real return count.
                if (event == Lifecycle.Event.ON_PAUSE) left = true
                if (event == Lifecycle.Event.ON_RESUME && left) {
                    // Removed before resuming, so a later resume can't resume the continuation
                    // twice.
                    activity.lifecycle.removeObserver(this)
                    cont.resume(Unit)
                }
            }
        }
        activity.lifecycle.addObserver(observer)
    }
    val order = PayManager2.fetchSubscribeInfo()
    // A null order, another orderNo or any other status counts as not signed (-2).
    PayCore.onPayResult(if (order?.orderNo == orderNo && order.status == 1) 0 else -2)
}

/** Reloads the user from the pay server behind the loading dialog. */
suspend fun loadUserInfo(activity: Activity): UserInfo? {
    PayManager2.showLoading(activity)
    val user = PayCore.fetchUserInfo()
    PayManager2.dismissLoading(activity)
    return user
}

/** Stops the auto-renewal on the pay server behind the loading dialog. */
suspend fun cancelSubscription(activity: Activity): Boolean {
    PayManager2.showLoading(activity)
    val result = PayManager2.unsubscribe()
    PayManager2.dismissLoading(activity)
    return result?.success == true
}
