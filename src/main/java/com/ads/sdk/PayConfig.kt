package com.ads.sdk

/**
 * Defaults give logging off, a no-op logger, anti-fraud setup on and no callbacks or push setup.
 */
data class PayConfig(
    val logEnable: Boolean = false,
    val environment: Logger2? = NoOpLogger,
    val initAntiFraud: Boolean = true,
    val navigator: ((String) -> Unit)? = null,
    val uiBridge: PayCallbacks? = null,
    val pushConfig: PushConfig? = null
)
