/*
 * Shows a WPPreviewFragment that fills the window, handing it the category and id read from the
 * launch intent. The start method builds that intent with the same two extras. A missing extra
 * throws IllegalStateException from error.
 */
package com.evdaro.colorcall.video.ring.ui.home.wallpager.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ads.sdk.BaseActivity
import com.ads.sdk.RingCategory
import com.ads.sdk.StatusBarHelper

class WPPreviewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no intent the block is skipped and the activity finishes. Otherwise commit returns
        // an Int, so finish is not reached.
        intent?.run {
            StatusBarHelper.setLightMode(this@WPPreviewActivity, true)
            val category =
                getParcelableExtra<RingCategory>("category") ?: error("Category not set")
            val id = getStringExtra("id") ?: error("Category not set")
            val fragment = WPPreviewFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("category", category)
                putString("id", id)
            }
            // Replacing into android.R.id.content places the fragment in the window's root without
            // a layout of the activity's own.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit()
        } ?: finish()
    }

    companion object {
        fun start(context: Context, category: RingCategory, id: String) {
            val intent = Intent(context, WPPreviewActivity::class.java).apply {
                putExtra("category", category)
                putExtra("id", id)
            }
            context.startActivity(intent)
        }
    }
}
