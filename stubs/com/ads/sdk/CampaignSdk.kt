// Stand-in for the ad SDK's campaign page (CampaignFragment) and its callback: ads are off, so the
// fragment shows nothing and never calls its callback.
package com.ads.sdk

import androidx.fragment.app.Fragment

class CampaignFragment : Fragment() {
    fun setPlaceId(placeId: String) {}

    fun setAdSources(sources: String) {}

    fun setCallback(callback: CampaignCallback) {}

    companion object {
        fun newInstance(userId: String) = CampaignFragment()
    }
}

open class CampaignCallback {
    open fun onProgressChanged(progress: Int) {}

    open fun showAd(json: String?) {}
}
