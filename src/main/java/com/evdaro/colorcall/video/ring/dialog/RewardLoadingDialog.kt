/*
 * Covers the whole screen with an undimmed, fade-animated loading panel whose title and icon come
 * from the chosen AdType, and back does not close it. The caller sets rewardAdType before showing.
 * onSaveInstanceState stores the type's name and onCreate turns it back into the constant.
 * onCreate also logs a show event once per created instance, rebuilt ones included.
 */
package com.evdaro.colorcall.video.ring.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ads.sdk.Analytics
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R

/**
 * 激励内容加载弹窗
 */
class RewardLoadingDialog : BaseLDialog<RewardLoadingDialog>() {

    init {
        setWidthScale(1.0f)
        setHeightScale(1.0f)
        setDimEnabled(false)
        setBackCancelable(false)
        setGravity(Gravity.CENTER)
        setFullScreen()
        setAnimStyle(R.style.FadeDialogAnim)
    }

    override fun layoutId(): Int {
        return R.layout.dialog_reword_loading
    }

    /**
     * Replaces the base window setup: only the gravity and the background drawable are set here.
     */
    override fun setupWindow() {
        currentDialog()?.window?.run {
            attributes = attributes.apply {
                gravity = Gravity.CENTER
            }
            setBackgroundDrawableResource(R.drawable.def_dialog_bg)
        }
    }

    lateinit var viewTitle: TextView
    /**
     * Must be set before the view is bound; bindView reads it for the title and icon and throws if
     * it is still unset. It is kept in the saved state, so a recreated dialog has it again.
     */
    lateinit var rewardAdType: AdType
    lateinit var iconMore: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring in onCreate, before any view is built, lets bindView read the type on a
        // rebuilt dialog; a fresh show has no saved state and keeps the value the caller set.
        savedInstanceState?.getString(KEY_AD_TYPE)?.let { rewardAdType = AdType.valueOf(it) }
        Analytics.logEvent("k_reword_d","dia_s")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_AD_TYPE, rewardAdType.name)
    }
    override fun bindView(view: View) {
        viewTitle = view.findViewById(R.id.title)
        viewTitle.text = getText(rewardAdType.titleRes)
        view.findViewById<ImageView>(R.id.icon).setImageResource(rewardAdType.iconRes)
        iconMore = view.findViewById(R.id.icon_more)

    }

    /**
     * Each constant pairs an icon with a title string, and the constant's name is the value saved
     * across rebuilds and passed to valueOf.
     */
    enum class AdType(
        @DrawableRes val iconRes: Int,
        @StringRes val titleRes: Int,
    ) {
        VIDEO(R.drawable.down_video, R.string.reword_loading_video),
        WALLPAPER(R.drawable.down_wallpaper, R.string.reword_loading_wallpaper),
        RING(R.drawable.down_ring, R.string.reword_loading_ring),
    }

    companion object {
        private const val KEY_AD_TYPE = "reword_ad_type"
    }
}
