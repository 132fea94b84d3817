package com.ads.sdk

import android.os.Build

/** A ringtone-change listener registered under a token, so that its owner can remove it. */
class RingListener(val token: String?, val listener: (from: String, to: String, contactId: Long) -> Unit)

/**
 * True from Android 10 (API 29, Q) onward.
 */
fun isAndroidQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
