package com.evdaro.colorcall.video.ring.ui.home

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.HotVideoView
import com.ads.sdk.MainConfig
import com.ads.sdk.MainViewModel
import com.ads.sdk.PayManager
import com.ads.sdk.PlayStateClickEvent
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.SettingsStore
import com.ads.sdk.VideoDownloader
import com.ads.sdk.freshPreloader
import com.ads.sdk.startPayModule
import com.ads.sdk.waitUntil
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.MainActivity
import com.evdaro.colorcall.video.ring.dialog.SettingVideoSuccessDialog
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.evdaro.colorcall.video.ring.ui.home.hot.AddFavoriteSuccessDialog
import com.evdaro.colorcall.video.ring.ui.home.hot.VideoListAdapter
import com.evdaro.colorcall.video.ring.ui.home.hot.VideoPlayActivity
import com.evdaro.colorcall.video.ring.ui.home.hot.VideoPlayFragment
import com.evdaro.colorcall.video.ring.ui.my_ldx.Device
import com.evdaro.colorcall.video.ring.ui.webview.SetRingToneFragment
import com.evdaro.colorcall.wallpaper.VideoWallPaperService
import com.evdaro.colorcall.wallpaper.WallpaperShadow
import com.ixrivia.pay.ui.AliPayActivity
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.PayRoutes
import standin.StandInServer
import java.time.Duration

/** The full-screen feed: the hot page of Home (hot category "热门", 23 videos, 10 a page) and one category's feed. */
@RunWith(RobolectricTestRunner::class)
class HotFeedTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    private val app get() = App.application
    private lateinit var device: Device

    @Before
    fun start() {
        startPayModule(standIn.server)
        device = Device()
        // No video starts out as the call show, so the first tap takes the set path, not the
        // toast.
        RingtoneUtils.currentRingId = ""
        freshPreloader()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * Device is closed after every test.
     */
    @After
    fun stop() = device.close()

    private fun hotFeed(): Pair<MainActivity, VideoPlayFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        lateinit var feed: VideoPlayFragment
        // Waits until the feed fragment exists and has at least one page.
        waitUntil {
            home.childFragmentManager.fragments.filterIsInstance<VideoPlayFragment>().firstOrNull()
                ?.also { feed = it }?.let { pages(it).adapter!!.itemCount > 0 } == true
        }
        // Drains every activity started during startup, so later checks see only what the test
        // causes.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return main to feed
    }

    private fun pages(feed: VideoPlayFragment) = feed.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun firstVideo(feed: VideoPlayFragment) = (pages(feed).adapter as VideoListAdapter).getVideoItem(0)

    /**
     * A page counts as playing when its first child is the video view.
     */
    private fun playsOn(feed: VideoPlayFragment, page: Int) =
        (pages(feed).findViewHolderForAdapterPosition(page)?.itemView as? ViewGroup)?.getChildAt(0) is HotVideoView

    /** A page's buttons ignore a tap within a second of the one before. */
    private fun pastTapPause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Scrolls to [page]; when it comes to rest it is the one playing. */
    private fun pageTo(feed: VideoPlayFragment, page: Int): View {
        pages(feed).smoothScrollToPosition(page)
        // Reaching the page is not enough; playback starts only when scrolling comes to rest.
        waitUntil { playsOn(feed, page) }
        return pages(feed).findViewHolderForAdapterPosition(page)!!.itemView
    }

    @Test
    fun hotFeedPlaysTheCurrentPageAndLoadsMoreUntilTheLastPage() {
        val (main, feed) = hotFeed()
        val first = pageTo(feed, 0)
        // The cover hides once the video shows.
        waitUntil { first.findViewById<View>(R.id.cover).visibility == View.INVISIBLE }
        // The first page of 10.
        assertEquals(10, pages(feed).adapter!!.itemCount)
        // the second page, on the first visit: the set-ring guide over its button
        pageTo(feed, 1)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.anchor).visibility)
        assertTrue(SettingsStore.isVideoRingGuide)
        // within five of the end: the next page comes, then the last (3 videos), then nothing more
        pageTo(feed, 6)
        // Page 6 is within five of item 10, so the second page arrives: 20.
        waitUntil { pages(feed).adapter!!.itemCount == 20 }
        pageTo(feed, 16)
        // Page 16 is within five of 20, so the last page of 3 arrives: 23.
        waitUntil { pages(feed).adapter!!.itemCount == 23 }
        pageTo(feed, 22)
        // Gives any further request time to answer before the count is checked again.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(23, pages(feed).adapter!!.itemCount)
    }

    @Test
    fun setAsCallShowNeedsVipThenDownloadsAndSetsTheVideo() {
        val (main, feed) = hotFeed()
        val page = pageTo(feed, 0)
        val item = firstVideo(feed)
        pastTapPause()
        page.findViewById<View>(R.id.setVideoRing).performClick()
        // Without VIP the tap opens the pay page and sets nothing.
        assertEquals(AliPayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("", RingtoneUtils.currentRingId)

        // Marked paid on the server, then reloaded so the app sees VIP.
        PayRoutes.markPaid("vip_year")
        runBlocking { PayManager.loadVipInfo() }
        // The permissions needed to set the call show.
        device.grantAll()
        pastTapPause()
        page.findViewById<View>(R.id.setVideoRing).performClick()
        // The download and setting may take up to 10 s.
        waitUntil(10000) { feed.childFragmentManager.fragments.any { it is SettingVideoSuccessDialog } }
        val path = VideoDownloader.getLocalPath(app, item.url)
        assertEquals(item.itemId, RingtoneUtils.currentRingId)
        // The call show now plays the downloaded file, which must not be empty.
        assertEquals(path, MainConfig.defaultVideoPath)
        assertTrue(java.io.File(path).length() > 0)
        assertEquals(main.getString(R.string.ring_tone_set), page.findViewById<TextView>(R.id.setVideoRing).text.toString())
        // set already: only the toast
        pastTapPause()
        page.findViewById<View>(R.id.setVideoRing).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == main.getString(R.string.title_setting_call_show_success) }
    }

    @Test
    @Config(shadows = [WallpaperShadow::class])
    fun wallpaperButtonSetsTheLiveWallpaperThroughThePicker() {
        WallpaperShadow.reset()
        val (main, feed) = hotFeed()
        val page = pageTo(feed, 0)
        val item = firstVideo(feed)
        PayRoutes.markPaid("vip_year")
        runBlocking { PayManager.loadVipInfo() }
        pastTapPause()
        page.findViewById<View>(R.id.wallpaper).performClick()
        // The wallpaper flow ends in the live wallpaper picker, started for a result.
        waitUntil(10000) { shadowOf(main).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.action)
        // The pick is recorded before the result, so the app finds its own service chosen.
        WallpaperShadow.pick(app, ComponentName(app, VideoWallPaperService::class.java))
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(item.itemId, SettingsStore.currentWallpaperVideoId)
        assertEquals(main.getString(R.string.title_setted), page.findViewById<TextView>(R.id.wallpaper).text.toString())
        assertTrue(feed.childFragmentManager.fragments.any { it is SettingVideoSuccessDialog })
    }

    @Test
    fun playerTapOpensThePreviewFavouriteAndRingtonePage() {
        val (main, feed) = hotFeed()
        val page = pageTo(feed, 0)
        waitUntil { page.findViewById<View>(R.id.cover).visibility == View.INVISIBLE }
        val bottomBar = ViewModelProvider(main)[MainViewModel::class.java].bottomNavVisible
        // The event opens the preview and hides the bottom bar; a tap on the panel reverses both.
        EventBus.getDefault().post(PlayStateClickEvent())
        val panel = feed.requireView().findViewById<View>(R.id.preview)
        assertEquals(View.VISIBLE, panel.visibility)
        assertFalse(bottomBar.value!!)
        panel.performClick()
        assertEquals(View.GONE, panel.visibility)
        assertTrue(bottomBar.value!!)

        pastTapPause()
        page.findViewById<View>(R.id.favorite).performClick()
        waitUntil { feed.childFragmentManager.fragments.any { it is AddFavoriteSuccessDialog } }
        val item = firstVideo(feed)
        // The favourite is written to LitePal asynchronously.
        waitUntil { LitePal.isExist(VideoItem::class.java, "favorite != 0 AND itemid = ?", item.itemId) }
        pastTapPause()
        page.findViewById<View>(R.id.ringTone).performClick()
        waitUntil { feed.childFragmentManager.fragments.any { it is SetRingToneFragment } }
    }

    @Test
    fun closingTheFeedWithThePreviewOpenStopsTheHandSwinging() {
        val intent = Intent(app, VideoPlayActivity::class.java).putExtra("category", Category("c_scenery", "风景", 1, "t_scenery"))
        val page = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup()
        val feed = page.get().supportFragmentManager.fragments.filterIsInstance<VideoPlayFragment>().single()
        waitUntil { playsOn(feed, 0) }
        EventBus.getDefault().post(PlayStateClickEvent())
        assertEquals(View.VISIBLE, feed.requireView().findViewById<View>(R.id.preview).visibility)
        // Destroyed with the preview still shown; idling a second afterwards runs whatever it left
        // posted, and an exception there fails the test.
        page.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun categoryFeedRetriesAfterAnErrorAndOpensAtTheGivenVideo() {
        val intent = Intent(app, VideoPlayActivity::class.java)
            .putExtra("category", Category("c_scenery", "风景", 1, "t_scenery")).putExtra("videoId", "v28")
        // Stopped before the activity starts, so the first load fails and the error view shows.
        standIn.server.stop()
        val activity = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
        val feed = activity.supportFragmentManager.fragments.filterIsInstance<VideoPlayFragment>().single()
        waitUntil { activity.findViewById<View?>(R.id.errorView)?.visibility == View.VISIBLE }
        // Assigned back to the rule so later tests and teardown use the running server.
        standIn.server = StandInServer.start()
        activity.findViewById<View>(R.id.errorView).performClick()
        // 风景 holds 6 videos, all on one page.
        waitUntil { pages(feed).adapter!!.itemCount == 6 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.errorView).visibility)
        // v28 is the fifth video of 风景: the feed starts there
        waitUntil { playsOn(feed, 4) }
    }
}
