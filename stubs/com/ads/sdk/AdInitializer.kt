// Stand-in for the ad SDK's start-up (com.ads.sdk.AdInitializer): ads are off in this build, so
// starting them does nothing.
package com.ads.sdk

object AdInitializer {
    fun start() {
    }
}
