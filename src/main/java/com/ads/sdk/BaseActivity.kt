package com.ads.sdk

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/** Base of the app's screens: an AppCompatActivity with a main-thread handler. */
open class BaseActivity(@LayoutRes layoutId: Int = 0) : AppCompatActivity(layoutId) {
    val handler = Handler(Looper.getMainLooper())

    fun exitPage() = finish()

    fun isAlive(): Boolean = !isFinishing && !isDestroyed

    fun showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
