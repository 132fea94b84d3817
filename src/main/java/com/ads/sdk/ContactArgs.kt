package com.ads.sdk

import android.os.Bundle
import androidx.navigation.NavArgs
import com.evdaro.colorcall.video.ring.bean.RingContact

/**
 * The arguments of the preview destinations of nav_mine (contact preview and online picker), as
 * safe-args would read them; PreViewNavTabs writes them.
 */
data class ContactArgs(val isVideo: Boolean, val contact: RingContact) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): ContactArgs {
            bundle.classLoader = ContactArgs::class.java.classLoader
            val contact = bundle.getParcelable<RingContact>("contact")
                ?: throw IllegalArgumentException("Argument \"contact\" is missing")
            return ContactArgs(bundle.getBoolean("isVideo"), contact)
        }
    }
}
