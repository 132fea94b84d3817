package com.ads.sdk

/**
 * The app's pay settings that PayManager keeps: the push keys, the service contact shown in the
 * feedback dialogs and the app version.
 */
data class PayConfig(
    val umengAppKey: String,
    val umengSecret: String,
    val contact: String,
    val versionName: String
)

/**
 * Defaults give logging off, a no-op logger, anti-fraud setup on and no callbacks or push setup.
 */
data class PayConfig2(
    val isLogEnable: Boolean = false,
    val logger: Logger? = NoOpLogger,
    val isInitAntiFraud: Boolean = true,
    val pageNavigator: ((String) -> Unit)? = null,
    val callbacks: PayCallbacks? = null,
    val pushConfig: PushConfig? = null
)
