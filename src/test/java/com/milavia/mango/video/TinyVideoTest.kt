package com.milavia.mango.video

import android.Manifest
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.os.Looper
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.BaseActivity
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.google.gson.JsonObject
import com.milavia.mango.video.player.custom.exo.TinyVideoView
import com.milavia.mango.video.sdk.VideoSdk
import com.milavia.mango.video.tiny.TinyVideoAdapter
import com.milavia.mango.video.tiny.TinyVideoFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import standin.ContentServer
import standin.StandInServer
import standin.VideoApiRoutes
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * WallpaperManager with no wallpaper set: Robolectric 4.18.1's own shadow of it names an API 36
 * class (WallpaperDescription) that SDK 35 lacks, so WallpaperManager cannot load with it.
 */
@Implements(WallpaperManager::class)
class NoWallpaperShadow {
    /**
     * Only getWallpaperInfo is replaced; null means no live wallpaper is set.
     */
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

    private lateinit var list: RecyclerView
    private lateinit var adapter: TinyVideoAdapter

    /** The pager, shown until its first page has its play URL. */
    private fun showPages(): ActivityController<BaseActivity> {
        startApp()
        VideoSdk.getInstance().setDownloadPath(downloads.root.path)
        // Any source then reports a 1000 ms length with no preparation delay, so players get past
        // idle.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Downloading is only allowed with write permission granted.
        shadowOf(App.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = host(TinyVideoFragment.newInstance())
        list = page.get().findViewById(R.id.recycler_view)
        adapter = list.adapter as TinyVideoAdapter
        // The six items arrive with the list, but the first page's play URL comes from a separate
        // request.
        waitUntil { adapter.itemCount == 6 && adapter.getItem(0).playUrl != null }
        return page
    }

    @Test
    fun playsLikesDownloadsAndSetsTheWallpaper() {
        val page = showPages()
        val current = list.findViewHolderForAdapterPosition(0) as TinyVideoAdapter.VideoViewHolder
        // v127 is the URL the server gives first; the delayed answer in the late-URL test carries
        // v129.
        assertTrue(adapter.getItem(0).playUrl.endsWith("?v=v127"))
        assertNotEquals(VideoView.STATE_IDLE, current.videoView.currentPlayState)

        val now = SystemClock.uptimeMillis()
        // onDoubleTap is called directly, so one ACTION_DOWN event is enough to like the video.
        current.videoView.controller.onDoubleTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertTrue(adapter.getItem(0).like)

        current.itemView.findViewById<android.view.View>(R.id.more).performClick()
        // The download runs in the background; the item's path is set only once the file is
        // written.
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

    @Test
    fun aLatePlayUrlStaysWithItsOwnPage() {
        val page = showPages()
        val first = (list.findViewHolderForAdapterPosition(0) as TinyVideoAdapter.VideoViewHolder).videoView
        val own = url(first)
        val asked = AtomicInteger()
        val answer = CountDownLatch(1)
        // The play route counts requests and holds its answer until the latch opens, so page 1's
        // URL can come back late.
        standIn.server.route("/vsdk/play") { _, _ ->
            asked.incrementAndGet()
            answer.await()
            ContentServer.ok("data", JsonObject().apply { addProperty("url", standIn.server.baseUrl() + "/media/video1.mp4?v=v129") })
        }
        list.smoothScrollToPosition(1)
        // Each round moves looper time on by 100 ms so the smooth scroll can run.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); asked.get() == 1 }
        list.smoothScrollToPosition(0)
        // Wait until scrolling has stopped with page 0 back in the first slot.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); list.scrollState == RecyclerView.SCROLL_STATE_IDLE && list.getChildAt(0) == list.findViewHolderForAdapterPosition(0)?.itemView }
        // Page 1's answer is only released once page 0 is shown again.
        answer.countDown()
        VideoApiRoutes.install(standIn.server)
        waitUntil { adapter.getItem(1).playUrl != null }
        // The late v129 URL has to go to page 1; page 0's item and player keep v127.
        assertTrue(adapter.getItem(0).playUrl.endsWith("?v=v127"))
        assertEquals(own, url(first))
        page.destroy()
    }

    /**
     * The player's URL is read from BaseVideoView's mUrl field by reflection.
     */
    private fun url(view: TinyVideoView) = BaseVideoView::class.java.getDeclaredField("mUrl").apply { isAccessible = true }.get(view) as String

    @Test
    fun aDownloadEndsWellAfterThePageIsLeft() {
        val page = showPages()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.more).performClick()
        // Leaving the page before the download ends must not stop it: the path is still set
        // afterwards.
        page.destroy()
        waitUntil { adapter.getItem(0).path != null }
    }
}
