package com.ads.sdk

import android.widget.Toast
import androidx.annotation.StringRes
import com.evdaro.colorcall.video.ring.App

/** The app's one toast helper. */
object ToastUtils {
    @JvmStatic
    @JvmOverloads
    fun show(text: String, duration: Int = Toast.LENGTH_SHORT) {
        // The application context needs no activity, but the call must still come from a thread
        // with a looper, normally the main one.
        Toast.makeText(App.application, text, duration).show()
    }

    @JvmStatic
    @JvmOverloads
    fun show(@StringRes res: Int, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(App.application, res, duration).show()
    }
}
