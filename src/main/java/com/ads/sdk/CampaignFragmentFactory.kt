package com.ads.sdk

/**
 * CampaignFragment 工厂。
 */
object CampaignFragmentFactory {

    /**
     * @param adPosition 广告位
     * @param placeId 广告位 ID
     * @param progressListener 进度回调
     */
    fun create(
        adPosition: AdPosition,
        placeId: String,
        progressListener: (Int) -> Unit,
    ): CampaignFragment {
        // Every fragment created here gets the current user id and the fixed ad source list
        // "1,2,3,4".
        return CampaignFragment.newInstance(XManager.getUserId()).apply {
            setPlaceId(placeId)
            setAdSources("1,2,3,4")
            setCallback(CampaignProgressCallback(progressListener))
        }
    }
}
