/*
 * Fills the subscription info screen. update suspends on PayManager2.fetchSubscribeInfo, turns
 * each field into display text, then writes the texts to the activity's binding. A null result, or
 * a null or non-positive field, shows the no-info string. The cancel button is enabled only when
 * status is 1.
 */
package com.ads.sdk

import android.content.Context
import com.evdaro.colorcall.video.rainbow.R
import com.tools.pay.ui.SubInfoActivity
import java.text.SimpleDateFormat
import java.util.Locale

class SubInfoUpdater(private val activity: SubInfoActivity) {
    private val context: Context get() = activity

    suspend fun update() {
        val info = PayManager2.fetchSubscribeInfo()
        val notSetText = context.getString(R.string.pay_sdk_no_sub_info)
        val expireTimeText = info?.expireTime?.let {
            if (it > 0) {
                try {
                    // If formatting throws, the field is left empty rather than showing the
                    // no-info text.
                    SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(it)
                } catch (e: Exception) {
                    ""
                }
            } else notSetText
        } ?: notSetText
        val priceValueText = info?.price?.let {
            // The price is divided by 100 as a float, so 1999 shows as "19.99元".
            if (it > 0) "${it.toFloat() / 100}元" else notSetText
        } ?: notSetText
        val channelValueText = info?.channel?.let { PayManager2.getChannelName(it) } ?: notSetText

        activity.mBinding.apply {
            subTimeText.text = expireTimeText
            priceText.text = priceValueText
            channelText.text = channelValueText
            cancelSub.isEnabled = info?.status == 1
        }
    }
}
