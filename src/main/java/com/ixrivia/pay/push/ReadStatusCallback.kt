/*
 * Handles markRead results. A true result lowers the shared unread count and posts a refresh
 * PaymentEvent, which MessageListActivity uses to redraw the opened row.
 */
package com.ixrivia.pay.push

import org.greenrobot.eventbus.EventBus

import com.ads.sdk.PaymentEvent
import com.ads.sdk.ResultState

object ReadStatusCallback {
    @JvmStatic
    fun onReadResult(result: ResultState<Boolean?>) {
        if (result.isSuccess && result.body!!) {
            // Counts down by one per successful read, never below zero.
            MessageUnReadManager.unreadCount = (MessageUnReadManager.unreadCount - 1).coerceAtLeast(0)
            val payEvent = PaymentEvent()
            payEvent.refresh = true
            EventBus.getDefault().post(payEvent)
        }
    }
}
