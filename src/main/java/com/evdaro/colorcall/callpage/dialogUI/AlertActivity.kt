/*
 * Shows a permission guide screen whose title and text depend on the action set in
 * PermissionsUtil, then animates a hand sliding across a toggle image that flips to its on picture
 * partway through each slide. onCreate fills in the texts and keeps the hand and toggle views,
 * onResume starts the looping slide and schedules the screen to close after ten seconds, and
 * onPause cancels the loop. Any touch closes the screen at once.
 */
package com.evdaro.colorcall.callpage.dialogUI

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ads.sdk.BaseActivity
import com.ads.sdk.LockScreenPermission
import com.ads.sdk.ThreadDispatcher
import com.evdaro.colorcall.callpage.permission.PermissionsUtil
import com.evdaro.colorcall.video.rainbow.R

class AlertActivity : BaseActivity() {
    private var handView: View? = null
    private var turnOffView: ImageView? = null
    private var handAnimator: ObjectAnimator? = null

    @SuppressLint("StringFormatInvalid")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert)
        val title = findViewById<TextView>(R.id.tv_title)
        val appIcon = findViewById<ImageView>(R.id.iv_app_icon)
        val appName = findViewById<TextView>(R.id.tv_app_name2)
        // For any other action, the layout's own title, icon and name stay unchanged.
        if (PermissionsUtil.action == PermissionsUtil.ActionType.GO_POP_WINDOW) {
            appIcon.visibility = View.GONE
            title.text = getString(R.string.open_window_permission)
        } else if (PermissionsUtil.action == PermissionsUtil.ActionType.GO_THE_SETTING) {
            // One tip serves both as the argument formatted into the title and as the name text.
            val permissionTip = buildPermissionTip()
            title.text = String.format(
                getString(R.string.alert_permission_tip),
                permissionTip,
            )
            appName.text = permissionTip
            appIcon.visibility = View.GONE
        }

        // Both views are later dereferenced with !!, so activity_alert must contain these ids.
        handView = findViewById(R.id.iv_hand)
        turnOffView = findViewById(R.id.iv_turnoff)
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun onResume() {
        super.onResume()
        // The start and end of the slide are taken from the hand's translation at the moment of
        // this resume.
        val currentX = handView!!.translationX
        val slideDistance = 60
        // The hand slides 60 pixels right from its current offset, looping until the next pause
        // after a 700 ms delay.
        val valueAnimator = ObjectAnimator.ofFloat(handView, "translationX", currentX, currentX + slideDistance)
        valueAnimator.duration = 1500L // 设置动画持续时间
        valueAnimator.startDelay = 700L
        valueAnimator.repeatCount = ObjectAnimator.INFINITE
        valueAnimator.addUpdateListener { animation ->
            val x = animation.animatedValue as Float

            // The ratio uses the animation's end value, so with currentX 0 and distance 60 the toggle
            // switches to on once x reaches 21 (0.35 of the travel).
            if ((x / (slideDistance + currentX)) >= 0.35) {
                turnOffView!!.setImageResource(R.drawable.permisson_guid_toggle)
            } else {
                turnOffView!!.setImageResource(R.drawable.permisson_guid_off)
            }
        }
        valueAnimator.start()
        handAnimator = valueAnimator
        // Each resume posts its own ten-second close, and the inner check skips finish if the
        // screen is already closing by then.
        if (!isFinishing) {
            ThreadDispatcher.postDelayed(10000L) {
                if (!isFinishing) {
                    finish()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The loop runs only while the guide is in front; the next onResume starts a new one.
        handAnimator?.cancel()
    }

    /**
     * Every touch event, including the first down, closes the guide and is reported as handled.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        finish()
        return true
    }

    /**
     * Builds space-separated labels for what is still needed: call when hasPermissions is false
     * for the required set, contacts when READ_CONTACTS is missing, and lock screen when
     * LockScreenPermission says so. If nothing is missing, it returns an empty builder.
     */
    fun buildPermissionTip(): StringBuilder {
        val builder = StringBuilder()
        if (!PermissionsUtil.hasPermissions(*PermissionsUtil.getRequiredPermissions())) {
            builder.append(getString(R.string.call))
            builder.append(" ")
        }
        if (!PermissionsUtil.hasPermissions(Manifest.permission.READ_CONTACTS)) {
            builder.append(getString(R.string.contacts))
            builder.append(" ")
        }
        if (LockScreenPermission.isRequired()) {
            builder.append(getString(R.string.lock_screen_permission))
        }
        return builder
    }

    companion object {
        private val TAG: String = AlertActivity::class.java.simpleName
    }
}
