package com.milavia.mango.video

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ads.sdk.SpHelper
import com.ads.sdk.VideoRequest
import com.ads.sdk.VideoPage
import com.ads.sdk.ApiUrls
import com.ads.sdk.RequestCallback
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.ui.HorizontalTinyVideoFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.milavia.mango.video.entity.Channel
import com.milavia.mango.video.entity.CustomChannel
import com.milavia.mango.video.sdk.VideoChannelChangeListener
import com.milavia.mango.video.sdk.VideoChannelCustomer
import com.milavia.mango.video.sdk.VideoConfig
import com.milavia.mango.video.sdk.VideoSdk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import standin.ContentServer
import standin.StandInServer
import standin.VideoApiRoutes
import java.util.concurrent.CountDownLatch

/** Jobs 1 and 2: the video part's start, and the channel tabs as the app shows them. */
@RunWith(RobolectricTestRunner::class)
class VideoChannelsTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    @After
    fun forgetHooks() {
        // The listener and the customer are held by the VideoSdk singleton, so they are cleared
        // after each test.
        VideoSdk.getInstance().setVideoChannelChangeListener(null)
        VideoSdk.getInstance().setVideoChannelCustomer(null)
    }

    @Test
    fun initStoresTheConfigAndThePlayRecordReachesTheServer() {
        startApp()
        val sdk = VideoSdk.getInstance()
        assertEquals("6041001417-116194278", sdk.getSid("sid_video_download"))
        assertFalse(SpHelper.isAdEnabled())

        // The same source is recorded twice and both plays count, so the server's 1707 becomes
        // 1709.
        SpHelper.recordSource("s101")
        SpHelper.recordSource("s101")
        VideoRequest.reportPlayRecord()
        // The report is sent in the background; the records are emptied once the server accepts
        // them.
        waitUntil { SpHelper.playRecords().isEmpty() }
        var page: VideoPage? = null
        VideoRequest.request(ApiUrls.videoList("1", 1), object : RequestCallback<VideoPage> {
            override fun onSuccess(result: VideoPage) {
                page = result
            }

            // An error is rethrown instead of being left as a null page.
            override fun onError(throwable: Throwable, isParseError: Boolean) = throw throwable
        })
        waitUntil { page != null }
        assertEquals(1707L + 2, page!!.videos.first { it.sourceId == "s101" }.playNum)
    }

    /** The README's example: init, then the fragment in an activity. */
    @Test
    fun tabsComeFromTheBundledListThenTheServerRefreshesTheCache() {
        val loaded = mutableListOf<Int>()
        val changed = mutableListOf<String>()
        VideoSdk.getInstance().setVideoChannelChangeListener(object : VideoChannelChangeListener {
            override fun onChannelsLoaded(channels: List<Channel>) {
                loaded += channels.size
            }

            override fun onChannelChanged(channelId: String, channelName: String, position: Int) {
                changed += "$channelId:$channelName:$position"
            }
        })

        startApp()
        val page = host(HorizontalTinyVideoFragment())
        val tabs = page.get().findViewById<TabLayout>(R.id.tab_layout)
        // Before the server answers, the tabs come from the bundled list of four channels.
        assertEquals(listOf("推荐", "搞笑", "美女", "萌宠"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The server's answer adds a fifth channel and is cached under "channel".
        waitUntil { SpHelper.get("channel").contains("影视") }
        // Loading is reported twice: 4 bundled channels, then 5 from the server.
        assertEquals(listOf(4, 5), loaded)
        assertEquals("1", SpHelper.getDefaultChannelId())
        tabs.getTabAt(2)!!.select()
        // Each change is reported as id:name:position, and selecting tab 2 reports it exactly
        // once.
        assertEquals(listOf("3:美女:2"), changed)
        page.destroy()
    }

    @Test
    fun aViewMadeAgainHasEachTabOnceAndAConfigWithoutSidsIsShown() {
        val fragment = HorizontalTinyVideoFragment()
        val page = host(fragment)
        waitUntil { SpHelper.get("channel").contains("影视") }
        // Detaching and attaching rebuilds the fragment's view, which must not add the tabs a
        // second time.
        page.get().supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        page.get().supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val tabs = page.get().findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("推荐", "搞笑", "美女", "萌宠", "影视"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        page.destroy()

        // With sidsMap null, the page still shows all five cached tabs.
        VideoSdk.getInstance().setVideoConfig(VideoConfig().apply { sidsMap = null })
        val bare = host(HorizontalTinyVideoFragment())
        assertEquals(5, bare.get().findViewById<TabLayout>(R.id.tab_layout).tabCount)
        bare.destroy()
        // The SDK's config is global, so startApp puts the normal one back for later tests.
        startApp()
    }

    @Test
    fun thePageMayGoWhileTheChannelsAreOnTheirWay() {
        val answer = CountDownLatch(1)
        // The channel answer is held until the latch opens, so it comes back after the page is
        // hosted.
        standIn.server.route("/vsdk/channels") { _, _ -> answer.await(); ContentServer.ok("data", JsonParser.parseString("""[{"id": "1", "name": "推荐"}]""")) }
        val fragment = HorizontalTinyVideoFragment()
        val page = host(fragment)
        answer.countDown()
        Thread.sleep(1000) // the answer is checked and posted while the main thread has not run it yet
        VideoApiRoutes.install(standIn.server)
        // The fragment is removed before the main thread runs the posted answer; running it
        // afterwards must not throw.
        page.get().supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        ShadowLooper.idleMainLooper()
        page.destroy()
    }

    class OwnPage : Fragment()

    @Test
    fun theCustomerDropsOnlyTheFirstFilteredChannelAndInsertsItsPages() {
        VideoSdk.getInstance().setVideoChannelCustomer(object : VideoChannelCustomer {
            override fun filter(channelName: String) = channelName == "搞笑" || channelName == "美女"

            // Inserts are keyed by tab position: 1 puts 我的 after 推荐, and 9 is past the end, so 更多
            // goes last.
            override fun inserts() = SparseArray<CustomChannel>().apply {
                put(1, CustomChannel("我的", OwnPage::class.java))
                put(9, CustomChannel("更多", OwnPage::class.java))
            }
        })
        val page = host(HorizontalTinyVideoFragment())
        val tabs = page.get().findViewById<TabLayout>(R.id.tab_layout)
        /**
         * The filter matches 搞笑 and 美女, but only 搞笑, the first match, is dropped.
         */
        assertEquals(listOf("推荐", "我的", "美女", "萌宠", "更多"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pager = page.get().findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 1
        /**
         * Selecting the inserted tab creates its page as a child of the hosted fragment.
         */
        waitUntil { page.get().supportFragmentManager.fragments[0].childFragmentManager.fragments.any { it is OwnPage } }
        page.destroy()
    }
}
