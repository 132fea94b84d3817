package com.evdaro.colorcall.video.ring.ui.home.wallpager

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.service.wallpaper.WallpaperService
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.BaseActivity
import com.ads.sdk.HotVideoView
import com.ads.sdk.MainConfig
import com.ads.sdk.PayManager
import com.ads.sdk.RingCategory
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.SettingsStore
import com.ads.sdk.VideoDownloader
import com.ads.sdk.freshPreloader
import com.ads.sdk.startPayModule
import com.ads.sdk.waitUntil
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.dialog.SettingVideoSuccessDialog
import com.evdaro.colorcall.video.ring.ui.home.wallpager.preview.WPPreviewActivity
import com.evdaro.colorcall.video.ring.ui.home.wallpager.preview.WPPreviewFragment
import com.evdaro.colorcall.video.ring.ui.home.wallpager.preview.WallpaperAdapter
import com.evdaro.colorcall.video.ring.ui.permission.PermissionActivity
import com.evdaro.colorcall.wallpaper.VideoWallPaperService
import com.evdaro.colorcall.wallpaper.WallpaperShadow
import com.ixrivia.pay.ui.AliPayActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import standin.PayRoutes
import standin.StandInServer
import java.io.File
import java.time.Duration

/** The wallpaper tab, its preview pager and setting a wallpaper, and the live wallpaper service, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallpaperShadow::class])
class WallpaperTest {
    /**
     * The ClassRule starts one server before the first test and stops it after the last, so every
     * test in the class shares its files and routes.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    private val app get() = App.application
    private val scenery = RingCategory("scenery", "风景", true)

    /**
     * This runs before each test. The pay module is pointed at the server, and the ring id,
     * wallpaper state and preloader are reset so no test sees an earlier one's. Every video
     * reports a 5000 ms duration.
     */
    @Before
    fun start() {
        startPayModule(standIn.server)
        // An empty id means no ring is set; the call show test below expects the wallpaper id here
        // afterwards.
        RingtoneUtils.currentRingId = ""
        WallpaperShadow.reset()
        freshPreloader()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
    }

    /**
     * The year VIP is marked paid on the server and reloaded, so isVip already holds when the
     * preview opens.
     */
    private fun paid() {
        PayRoutes.markPaid("vip_year")
        runBlocking { PayManager.loadVipInfo() }
        assertTrue(PayManager.isVip())
    }

    /** The preview as a grid tap starts it, once its pages are laid out. */
    private fun preview(category: RingCategory, id: String): Pair<WPPreviewActivity, RecyclerView> {
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        WPPreviewActivity.start(host, category, id)
        shadowOf(host).nextStartedActivityForResult // the start is kept twice: take both
        val activity = Robolectric.buildActivity(WPPreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Pages can only be looked up by position once the adapter has items and at least one
        // child is laid out.
        waitUntil { list.adapter?.itemCount ?: 0 > 0 && list.childCount > 0 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // taps within a second of the clock's start are dropped
        return activity to list
    }

    /**
     * This is null while position i is not laid out, so callers wait until it is.
     */
    private fun RecyclerView.page(i: Int) = findViewHolderForAdapterPosition(i) as WallpaperAdapter.WallpaperViewHolder?

    private fun fragment(activity: WPPreviewActivity) = activity.supportFragmentManager.fragments.single() as WPPreviewFragment

    @Test
    fun theTabShowsTheCategoriesAsGridsWithTheCurrentWallpaperMarkedAndATapOpensThePreview() {
        // Ids read as id_<n>_<category> with n counting from 1, so id_2_scenery sits at grid
        // position 1 and should carry the mark.
        SettingsStore.currentWallpaperVideoId = "id_2_scenery"
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val tab = WallPagerFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val titles = tab.requireView().findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup
        assertEquals(listOf("风景", "萌宠", "静态壁纸"), titles.children.map { (it as TextView).text.toString() }.toList())

        waitUntil { tab.childFragmentManager.fragments.any { it is WPCategoryFragment && it.view != null } }
        val grid = tab.childFragmentManager.fragments.filterIsInstance<WPCategoryFragment>().first().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(201, grid.adapter!!.itemCount)
        // The grid is measured and laid out by hand so that the first positions get view holders;
        // 4000 px is tall enough to reach position 1.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        // likeCount is hidden on ordinary items and shows its text on the current wallpaper.
        val marks = (0..1).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.likeCount) }
        assertEquals(View.GONE, marks[0].visibility)
        assertEquals(View.VISIBLE, marks[1].visibility)
        assertEquals("已设置", marks[1].text)

        // Position 0 is id_1_scenery, and the started preview carries that id plus the category as
        // a parcelable.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cover).performClick()
        val started = shadowOf(host).nextStartedActivity
        assertEquals(WPPreviewActivity::class.java.name, started.component!!.className)
        assertEquals("id_1_scenery", started.getStringExtra("id"))
        assertEquals("scenery", started.getParcelableExtra<RingCategory>("category")!!.categoryId)
    }

    @Test
    fun thePreviewStartsAtTheTappedWallpaperPlaysEachPageAndPreloadsTheNext() {
        // id_3 opens at adapter position 2, since ids count from 1.
        val (_, list) = preview(scenery, "id_3_scenery")
        waitUntil { list.page(2)?.container?.getChildAt(0) is HotVideoView }
        assertEquals(2, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        val url = "${app.getString(R.string.content_base_url)}wallpaper/scenery/video3.mp4"
        // The player may hold either the remote url or the downloaded copy, depending on whether
        // the download finished first.
        assertTrue((list.page(2)!!.container.getChildAt(0) as HotVideoView).url in listOf(url, VideoDownloader.getLocalPath(app, url)))

        // a swipe to the next page moves the player there and downloads the ones after it
        list.smoothScrollToPosition(3)
        waitUntil { list.page(3)?.container?.getChildAt(0) is HotVideoView }
        // Position 4 follows the page now shown (3), so it is the one being preloaded.
        val next = (list.adapter as WallpaperAdapter).getItem(4).sourceUrl
        val served = File(standIn.server.root(), "media/video2.mp4").length() // video5: the 2nd file in turn
        // Equal length means the download completed; a partial file would be shorter.
        waitUntil { File(VideoDownloader.getLocalPath(app, next)).length() == served }
    }

    @Test
    fun aVipSetsTheLiveWallpaperThroughThePickerThenTheSameVideoAsCallShow() {
        // VIP comes first, because without it the action button opens the pay page (see the
        // non-VIP test).
        paid()
        val (activity, list) = preview(scenery, "id_1_scenery")
        list.page(0)!!.itemView.findViewById<View>(R.id.actionButton).performClick()

        // downloaded, then the system's live wallpaper picker for the service
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The picker is started for a result, and the wallpaper only counts as set after that
        // result.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.action)
        val path = VideoDownloader.getLocalPath(app, (list.adapter as WallpaperAdapter).getItem(0).sourceUrl)
        assertTrue(File(path).exists())
        // The service is picked in WallpaperShadow before the result arrives, so the current live
        // wallpaper is this service when it is checked.
        WallpaperShadow.pick(app, ComponentName(app, VideoWallPaperService::class.java))
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        // The id is stored only after RESULT_OK with the service picked.
        assertEquals("id_1_scenery", SettingsStore.currentWallpaperVideoId)
        assertEquals("已设置", list.page(0)!!.itemView.findViewById<TextView>(R.id.actionButton).text)
        val fragment = fragment(activity)
        val success = fragment.childFragmentManager.fragments.single { it is SettingVideoSuccessDialog }
        assertEquals("壁纸设置成功", success.requireView().findViewById<TextView>(R.id.tv_title).text)

        // "set call show": past the permission page, the same file becomes the call show
        success.requireView().findViewById<View>(R.id.btn_setting).performClick()
        // The permission page comes first, and the call show is set only after a granted result.
        val permissions = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PermissionActivity::class.java.name, permissions.intent.component!!.className)
        shadowOf(activity).receiveResult(permissions.intent, Activity.RESULT_OK, Intent().putExtra("granted", true))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("id_1_scenery", RingtoneUtils.currentRingId)
        // The call show reuses the file downloaded for the wallpaper.
        assertEquals(path, MainConfig.defaultVideoPath)
    }

    @Test
    fun aStillWallpaperIsSetAsTheBitmap() {
        paid()
        // With false as the last argument the category is a still one. Its item is set through the
        // bitmap, and no picker starts.
        val (activity, list) = preview(RingCategory("still", "静态壁纸", false), "id_1_still")
        list.page(0)!!.itemView.findViewById<View>(R.id.actionButton).performClick()
        waitUntil { SettingsStore.currentWallpaperVideoId == "id_1_still" }
        assertNotNull(WallpaperShadow.bitmap)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun withoutVipSettingAWallpaperStopsAtThePayPage() {
        val (_, list) = preview(scenery, "id_1_scenery")
        list.page(0)!!.itemView.findViewById<View>(R.id.actionButton).performClick()
        // The pay page is started from the application context, so it is read from shadowOf(app)
        // and not from the activity.
        assertEquals(AliPayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Nothing is stored, so the current id stays empty.
        assertEquals("", SettingsStore.currentWallpaperVideoId)
    }

    @Test
    fun theCurrentWallpaperOnlyShowsTheToast() {
        paid()
        // The wallpaper is already current, so the tap only repeats the success toast. No dialog
        // opens and no picker starts.
        SettingsStore.currentWallpaperVideoId = "id_1_scenery"
        val (activity, list) = preview(scenery, "id_1_scenery")
        list.page(0)!!.itemView.findViewById<View>(R.id.actionButton).performClick()
        assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast())
        assertTrue(fragment(activity).childFragmentManager.fragments.isEmpty())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    /**
     * This builds the service and its engine; onCreate takes the engine's own surface holder.
     */
    private fun engine(): VideoWallPaperService.VideoEngine {
        val service = Robolectric.buildService(VideoWallPaperService::class.java).create().get()
        return (service.onCreateEngine() as VideoWallPaperService.VideoEngine).also {
            it.onCreate(it.surfaceHolder)
            // on screen, as the system reports an attached engine
            WallpaperService.Engine::class.java.getDeclaredField("mReportedVisible").apply { isAccessible = true }.setBoolean(it, true)
        }
    }

    /**
     * The code travels in the broadcast_set_video_param extra. Idling the main looper lets the
     * receiver run before the assertions.
     */
    private fun send(code: Int) {
        app.sendBroadcast(Intent("action").setPackage(app.packageName).putExtra("broadcast_set_video_param", code))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theServicePlaysTheStoredVideoLoopingReloadsOnTheBroadcastAndMutesOnItsCodes() {
        // These are real files from the server root, so the player gets paths that exist.
        val videos = (1..2).map { File(standIn.server.root(), "media/video$it.mp4").path }
        VideoWallPaperService.saveVideoPath(app, videos[0])
        val engine = engine()
        // Playback starts only once the surface exists; idling runs the prepare.
        engine.onSurfaceCreated(engine.surfaceHolder)
        shadowOf(Looper.getMainLooper()).idle()
        val player = shadowOf(engine.player)
        assertTrue(engine.player.isPlaying && engine.player.isLooping)
        assertEquals(DataSource.toDataSource(videos[0]), player.dataSource)
        // The player starts muted.
        assertEquals(0f, player.leftVolume)

        // The new path replaces the data source, and playback continues.
        VideoWallPaperService.notifyVideoChanged(app, videos[1])
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DataSource.toDataSource(videos[1]), player.dataSource)
        assertTrue(engine.player.isPlaying)
        // After 259 the left volume is 1, and after 258 the right volume is back to 0.
        send(259)
        assertEquals(1f, player.leftVolume)
        send(258)
        assertEquals(0f, player.rightVolume)
        // Teardown follows the system order: the surface first, then the engine.
        engine.onSurfaceDestroyed(engine.surfaceHolder)
        engine.onDestroy()
    }

    @Test
    fun withAnEmptyPathTheServiceClearsTheWallpaperAndStopsCleanly() {
        WallpaperShadow.pick(app, ComponentName(app, VideoWallPaperService::class.java))
        val engine = engine()
        // Destroying before any surface was created must not throw.
        engine.onSurfaceDestroyed(engine.surfaceHolder) // no surface yet
        // With an empty saved path and code 257, no live wallpaper stays current and the player is
        // never prepared.
        VideoWallPaperService.saveVideoPath(app, "")
        engine.onSurfaceCreated(engine.surfaceHolder)
        send(257)
        assertNull(WallpaperManager.getInstance(app).wallpaperInfo)
        assertFalse(engine.prepared)
        engine.onSurfaceDestroyed(engine.surfaceHolder)
        engine.onDestroy()
    }
}
