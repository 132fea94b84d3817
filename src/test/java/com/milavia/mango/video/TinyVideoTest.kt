package com.milavia.mango.video

import android.Manifest
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.milavia.mango.video.sdk.VideoSdk
import com.milavia.mango.video.tiny.TinyVideoFragment
import com.milavia.mango.video.tiny.VideoAdapter2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import standin.StandInServer
import xyz.doikki.videoplayer.player.VideoView

/**
 * WallpaperManager with no wallpaper set: Robolectric 4.18.1's own shadow of it names an API 36
 * class (WallpaperDescription) that SDK 35 lacks, so WallpaperManager cannot load with it.
 */
@Implements(WallpaperManager::class)
class NoWallpaperShadow {
    @Implementation
    fun getWallpaperInfo(): WallpaperInfo? = null
}

/** Job 5: the tiny-video pager as a caller shows TinyVideoFragment. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NoWallpaperShadow::class])
class TinyVideoTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    @get:Rule
    val downloads = TemporaryFolder()

    @Test
    fun playsLikesDownloadsAndSetsTheWallpaper() {
        startApp()
        VideoSdk.getInstance().setDownloadPath(downloads.root.path)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        shadowOf(App.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val fragment = TinyVideoFragment.newInstance()
        val page = host(fragment)
        val list = page.get().findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as VideoAdapter2
        waitUntil { adapter.itemCount == 6 && adapter.getItem(0).playUrl != null }
        val current = list.findViewHolderForAdapterPosition(0) as VideoAdapter2.VideoViewHolder
        assertTrue(adapter.getItem(0).playUrl.endsWith("?v=v127"))
        assertNotEquals(VideoView.STATE_IDLE, current.videoView.currentPlayState)

        val now = SystemClock.uptimeMillis()
        current.videoView.controller.onDoubleTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(adapter.getItem(0).like)

        current.itemView.findViewById<android.view.View>(R.id.more).performClick()
        waitUntil { adapter.getItem(0).path != null }
        assertTrue(java.io.File(adapter.getItem(0).path).length() > 0)

        current.itemView.findViewById<android.view.View>(R.id.wallpaper).performClick()
        waitUntil { shadowOf(page.get()).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(page.get()).nextStartedActivityForResult.intent
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.action)
        assertEquals(adapter.getItem(0).path,
            PreferenceManager.getDefaultSharedPreferences(App.application).getString("action_video_path", null))
        page.destroy()
    }
}
