package com.ads.sdk

/** Whether the customer-service page is the one on screen. */
object PageStateManager {
    /**
     * Starts false; the page has to set and clear it itself.
     */
    var active = false
}
