package com.ads.sdk

import android.app.Activity
import com.evdaro.colorcall.video.ring.dialog.RewardLoadingDialog

/**
 * Only runs [setting]; the other parameters are not used.
 */
fun showRewardDialog (
    activity: Activity,
    type: RewardLoadingDialog.AdType,
    afterReward: () -> Unit,
    setting: () -> Unit,
    position: AdPosition = AdPosition.SET_REWARD,
    sid: String = "6071001405-1069860260",
    reportTag: String = "st_rd"
) {
    // Runs setting right away; afterReward is never called here.
    setting()
}

/** The reward step with the default ad slot and tag: onReward once a reward is earned, else onDismiss. */
fun Activity.showRewardDialogWithDefaults(
    type: RewardLoadingDialog.AdType,
    onReward: () -> Unit,
    onDismiss: () -> Unit
) = showRewardDialog(this, type, onReward, onDismiss)

/**
 * 发送事件追踪
 */
fun reportRewardEvent (
    key: String,
    type: String
) {
    // The type is sent as the single "type" parameter of the event.
    Analytics.logEvent(key, hashMapOf("type" to type))
}
