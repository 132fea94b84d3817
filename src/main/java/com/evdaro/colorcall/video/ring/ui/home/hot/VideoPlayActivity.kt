/*
 * Opens full-screen video playback. start() puts the category, video id and optional contact into
 * intent extras. onCreate copies them under the same keys into a new VideoPlayFragment's arguments
 * and places that fragment in the window's content view.
 */
package com.evdaro.colorcall.video.ring.ui.home.hot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ads.sdk.BaseActivity
import com.ads.sdk.StatusBarHelper
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.retrofit.entity.Category

class VideoPlayActivity : BaseActivity() {

    companion object {
        fun start(context: Context, category: Category, videoId: String, contact: RingContact?) {
            val intent = Intent(context, VideoPlayActivity::class.java).apply {
                putExtra("category", category)
                putExtra("videoId", videoId)
                putExtra("ringContact", contact)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // If there is no intent, the activity finishes at once and builds nothing.
        if (intent == null) {
            finish()
            return
        }
        StatusBarHelper.setImmersive(this, true)
        val category: Category =
            intent.getParcelableExtra("category") ?: throw IllegalStateException("Category not set")
        val ringContact: RingContact? = intent.getParcelableExtra("ringContact")
        val fragment: Fragment = VideoPlayFragment()
        fragment.arguments = Bundle().apply {
            putParcelable("category", category)
            // Passed through unchecked, so the fragment gets null if no id was sent.
            putString("videoId", intent.getStringExtra("videoId"))
            putParcelable("ringContact", ringContact)
        }
        // No layout of its own is set, so the fragment fills the system content container.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit()

        category.isLocal
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
