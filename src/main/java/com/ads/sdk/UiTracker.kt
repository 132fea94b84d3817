package com.ads.sdk

/** Events of the call page. */
object UiTracker {
    /**
     * One event name for every call-page action. The actions are not told apart.
     */
    fun reportCallPageAction() = Analytics.logEvent("k_call_page", "action")
}
