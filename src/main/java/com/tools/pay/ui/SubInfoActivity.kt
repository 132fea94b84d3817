/*
 * Screen that shows the user's ID, avatar and VIP status and offers subscription cancellation.
 * init wires the buttons and collects PayManager2.userInfoState, redrawing the views on each
 * emission. loadSubInfo refreshes user info, then subscription info, and a confirmed cancel reruns
 * that refresh after cancelSubscription.
 */
package com.tools.pay.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ads.sdk.ConfirmDialog
import com.ads.sdk.PayManager2
import com.ads.sdk.SubInfoUpdater
import com.ads.sdk.SubInfoBinding
import com.ads.sdk.cancelSubscription
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import com.ads.sdk.loadUserInfo
import com.evdaro.colorcall.video.rainbow.R

class SubInfoActivity : AppCompatActivity() {
    lateinit var mBinding: SubInfoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        // Light status bar icons need API 23, so older devices keep the default icons on the white
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        mBinding = SubInfoBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        init()

    }

    fun init() {
        val binding = mBinding
        binding.back.setOnClickListener { onBackPressed() }
        binding.cancelSub.setOnClickListener {
            // Cancellation only starts from the dialog's positive button.
            ConfirmDialog(this)
                .setMessage(getString(R.string.pay_sdk_cancel_sub_desc))
                .setPositiveButton(getString(R.string.ok)) { cancelSub() }
                .show()
        }
        // Stays disabled until SubInfoUpdater finds an active subscription.
        binding.cancelSub.isEnabled = false
        lifecycleScope.launch {
            // Collection is bound to lifecycleScope and stops with the activity; every emission,
            // including null, rewrites the name, avatar and VIP views.
            PayManager2.userInfoState.collect {
                if (it != null) {
                    // Falls back to the nickname when userId is empty.
                    binding.name.text =
                        "ID：${if (it.userId.isEmpty()) it.nickname else it.userId}"
                    PayManager2.payConfig.callbacks?.avatarLoader?.invoke(binding.avatar)
                } else {
                    binding.name.text = "游客"
                    PayManager2.payConfig.callbacks?.avatarLoader?.invoke(binding.avatar)
                }
                if (it != null && it.isVip) {
                    // Visibility is written only when it differs, avoiding redundant layout work
                    // on repeated emissions.
                    if (binding.vipBadge.visibility != View.VISIBLE) {
                        binding.vipBadge.visibility = View.VISIBLE
                    }
                    if (it.isWholeLife) {
                        binding.date.text = getString(R.string.pay_sdk_whole_life_vip)
                        binding.date.setTextColor(
                            ColorStateList.valueOf(Color.parseColor("#8D5814"))
                        )
                    } else {
                        val text = getString(R.string.pay_sdk_expire_date)
                        val s = "$text  ${it.expireDate}"
                        val s1 = SpannableString(s)
                        // Only the text after the label is coloured: with a 12-character label the
                        // span runs from index 12 to the end, covering the two spaces and the
                        // date.
                        s1.setSpan(
                            ForegroundColorSpan(Color.parseColor("#8D5814")),
                            text.length, s1.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                        )
                        binding.date.text = s1
                    }
                } else {
                    if (binding.vipBadge.visibility != View.GONE) {
                        binding.vipBadge.visibility = View.GONE
                    }
                    binding.date.setText(R.string.pay_sdk_not_vip)
                }
            }
        }
        loadSubInfo()
    }

    private fun loadSubInfo() {
        lifecycleScope.launch {
            // Runs in one coroutine, so the subscription update starts only after user info has
            // loaded.
            loadUserInfo(this@SubInfoActivity)
            SubInfoUpdater(this@SubInfoActivity).update()
        }
    }

    private fun cancelSub() {
        lifecycleScope.launch {
            cancelSubscription(this@SubInfoActivity)
            // The refresh after cancelling lets the collected state and the cancel button show the
            // outcome.
            loadSubInfo()
        }
    }
}
