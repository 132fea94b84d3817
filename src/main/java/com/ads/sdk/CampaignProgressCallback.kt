/*
 * Passes every progress value from the campaign callback straight to progressListener, and showAd
 * logs the raw JSON it receives, then parses it when it is not null, swallowing a malformed-JSON
 * error.
 */
package com.ads.sdk

import org.json.JSONException
import org.json.JSONObject

/**
 * AD回调：进度转发给 progressListener，showAd 时记录日志并解析 requestId。
 */
class CampaignProgressCallback(
    private val progressListener: (Int) -> Unit,
) : CampaignCallback() {

    override fun onProgressChanged(progress: Int) {
        progressListener(progress)
    }

    override fun showAd(json: String?) {
        Logger.log("CFE", "showAd: $json")
        if (json != null) {
            try {
                JSONObject(json).optString("requestId", "")
            } catch (e: JSONException) {
            }
        }
    }

}
