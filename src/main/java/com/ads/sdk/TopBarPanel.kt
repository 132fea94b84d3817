/*
 * Shows a panel with the texts from contentText and titleText and finishes the activity on a tap
 * anywhere in it. The banner container runs only while the panel is shown: onShow starts it and
 * onHide stops it.
 */
package com.ads.sdk

import android.view.View

class TopBarPanel(
    activity: BaseActivity,
) : BasePanel(activity) {

    val binding = PanelBinding.inflate(activity.layoutInflater)

    override fun createView(): View = binding.root

    override fun onShow() {
        binding.apply {
            iconId.setText(contentText())
            title.setText(titleText())
            root.setOnClickListener { activity.finish() }
            bannerContainer.start()
        }
    }

    override fun onHide() {
        binding.run {
            bannerContainer.stop()
        }
    }

}
