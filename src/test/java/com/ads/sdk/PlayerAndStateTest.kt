package com.ads.sdk

import android.widget.FrameLayout
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import standin.ContentServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerAndStateTest {
    private lateinit var server: ContentServer

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port.
        server = ContentServer.start(0)
        // The preloader is reset so no download from another test remains.
        freshPreloader()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Unlike waitUntil, this asserts the condition once more at the end instead of throwing on
     * timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    @Test
    fun playerReportsItsStatesAndPlaysPreloadedFilesLocally() {
        val app = App.application
        val url = "${server.baseUrl()}/media/video1.mp4?v=1"
        // Every media source reports a 1000 ms duration and prepares without delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val host = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val view = HotVideoView(host)
        // The view is attached to a window before playing.
        host.setContentView(FrameLayout(host).apply { addView(view) })
        val states = mutableListOf<Int>()
        view.setPlayStateListener { states += it }

        view.setUrl(url)
        view.start()
        ShadowLooper.idleMainLooper()
        view.pause()
        view.release()
        // States arrive in this order across start, pause and release, ending at 0.
        assertEquals(listOf(1, 2, 3, 4, 0), states)

        val preload = VideoPreloadManager.getInstance(app)
        // Before preloading, the play URL is the original URL.
        assertEquals(url, preload.getPlayUrl(url))
        preload.addPreloadTask(url, 1)
        // Once the download finishes, the play URL becomes a local file path.
        waitFor { preload.getPlayUrl(url) != url }
        val local = File(preload.getPlayUrl(url))
        // The local file has the same length as the file the server serves.
        assertEquals(File(server.root(), "media/video1.mp4").length(), local.length())
        assertEquals(local.path, VideoUrlResolver.create(app).resolve(url))
    }

    @Test
    fun likesAndFavouritesReachEveryListenerAndFavouritesPersist() {
        SettingsStore.setAgreePolicy()
        // Needed so the database used for favourites is set up.
        App.application.initSdks()
        val heard = mutableListOf<String>()
        LikeListenerManager.addListener("a") { id, liked -> heard += "a like $id $liked" }
        LikeListenerManager.addListener("b") { id, liked -> heard += "b like $id $liked" }
        FavoriteManager.addListener("a") { id, fav -> heard += "a fav $id $fav" }
        FavoriteManager.addListener("b") { id, fav -> heard += "b fav $id $fav" }
        val video = VideoItem("v7", "c", "u", "1", VideoItem.SRC_MANGO)

        LikeListenerManager.setLiked("v7", true)
        video.setFavorite(true)
        FavoriteManager.saveFavorite(video)
        // Removed only after the changes, so both listeners heard each one.
        LikeListenerManager.removeListener("a")
        FavoriteManager.removeListener("a")
        LikeListenerManager.removeListener("b")
        FavoriteManager.removeListener("b")

        // Listeners are called in the order they were added.
        assertEquals(listOf("a like v7 true", "b like v7 true", "a fav v7 true", "b fav v7 true"), heard)
        assertTrue(LikeListenerManager.isLiked(video))
        // The favourite is written to the database later, so this waits for it.
        waitFor { LitePal.isExist(VideoItem::class.java, "favorite != 0 AND itemid = ?", "v7") }
    }
}
