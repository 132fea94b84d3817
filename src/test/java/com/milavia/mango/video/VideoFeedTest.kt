package com.milavia.mango.video

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.BackPressManager
import com.ads.sdk.BaseActivity
import com.ads.sdk.EmptyView
import com.ads.sdk.SpHelper
import com.evdaro.colorcall.video.rainbow.R
import com.milavia.mango.video.entity.Video
import com.milavia.mango.video.home.VideoAdapter
import com.milavia.mango.video.home.VideoChannelFragment
import com.milavia.mango.video.home.VideoDetailActivity
import com.milavia.mango.video.sdk.VideoSdk
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.ClassRule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.io.File

/** Job 3: a channel's feed with inline play, detail and download, as VideoFragment shows it. */
@RunWith(RobolectricTestRunner::class)
class VideoFeedTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    @get:Rule
    val downloads = TemporaryFolder()

    /**
     * Robolectric's player rejects a source it has no info for. This gives every source a 1000 ms
     * length and no preparation delay.
     */
    @Before
    fun playableMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }

    /** The list player outlives a channel page shown alone (VideoFragment lets it go). */
    @After
    fun releasePlayer() = BackPressManager.unregister("video")

    /**
     * Reads the rows the adapter holds now, in adapter order.
     */
    private fun titles(fragment: VideoChannelFragment) = (0 until fragment.mAdapter.itemCount).map { fragment.mAdapter.getItem(it).title }

    /** Channel 1's page after the app's start, downloading into [downloads], its first page in. */
    private fun channelOne(): Pair<VideoChannelFragment, ActivityController<BaseActivity>> {
        startApp()
        VideoSdk.getInstance().setDownloadPath(downloads.root.path)
        val fragment = VideoChannelFragment.newInstance("1")
        val page = host(fragment)
        // The first page is in when the adapter holds 6 rows.
        waitUntil { fragment.mAdapter.itemCount == 6 }
        return fragment to page
    }

    @Test
    fun pagesPlayInlineOpenTheDetailAndDownload() {
        val (fragment, page) = channelOne()
        // The tip counts the rows the first page brought.
        assertEquals("为你推荐了6条新内容", page.get().findViewById<TextView>(R.id.refresh_tip).text.toString())

        // A load-more appends the second page, 6 more rows.
        page.get().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        waitUntil { fragment.mAdapter.itemCount == 12 }

        val row = page.get().findViewById<RecyclerView>(R.id.recycler_view)
            .findViewHolderForAdapterPosition(0) as VideoAdapter.VideoViewHolder
        // The shared list player is registered as "video"; tapping the cover moves it into this
        // row. The move is posted, so wait for it.
        row.prepareView.performClick()
        waitUntil { BackPressManager.get("video")?.parent == row.playerContainer }
        assertTrue(BackPressManager.get("video")!!.url.endsWith("/media/video2.mp4?v=v101"))

        // With the check on, starting an activity the manifest does not declare fails here.
        shadowOf(page.get().application).checkActivities(true)
        row.itemView.performClick()
        val detail = shadowOf(page.get()).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("城市夜景", (detail.getSerializableExtra("video") as Video).title)
        // The detail page takes the same player: its parent becomes the first child of the
        // detail's content.
        val shown = Robolectric.buildActivity(VideoDetailActivity::class.java, detail).setup()
        assertSame(shown.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0), BackPressManager.get("video")!!.parent)
        shown.get().finish()

        row.moreView.performClick()
        // The download is done once a non-empty .mp4 lands in the temporary folder.
        waitUntil { downloads.root.listFiles()!!.any { it.name.endsWith(".mp4") && it.length() > 0 } }
        page.destroy()
    }

    @Test
    fun aDownloadStartedOnTheFeedEndsAfterThePageIsLeft() {
        val page = channelOne().second
        (page.get().findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(1)
            as VideoAdapter.VideoViewHolder).moreView.performClick()
        // The download keeps going after the page is gone. The end toast is read through the
        // destroyed activity, which still answers getString.
        page.destroy()
        waitUntil { ShadowToast.getTextOfLatestToast() == page.get().getString(R.string.video_download_end_tip) }
    }

    @Test
    fun eachChannelKeepsItsOwnPageIndex() {
        val first = VideoChannelFragment.newInstance("1")
        // Preferences start empty in each test, so channel 4, never loaded yet, reads 0 while
        // channel 1 has moved on to 2.
        host(first).also { waitUntil { first.mAdapter.itemCount == 6 } }.destroy()
        assertEquals(listOf(2, 0), listOf(SpHelper.getPageIndex("1"), SpHelper.getPageIndex("4")))

        // without its cache, channel 1 goes on from the page the server named; channel 4 starts at 1
        SpHelper.put("video_list_1", "")
        val again = VideoChannelFragment.newInstance("1")
        host(again).also { waitUntil { again.mAdapter.itemCount == 6 } }.destroy()
        // This title belongs to the page the server named, not to page 1.
        assertEquals("古镇清晨", titles(again)[0])
        val other = VideoChannelFragment.newInstance("4")
        host(other).also { waitUntil { other.mAdapter.itemCount == 4 } }.destroy()
        assertEquals("小猫学走路", titles(other)[0])
        // Channel 1 moved one page further; channel 4's index still reads 0.
        assertEquals(listOf(3, 0), listOf(SpHelper.getPageIndex("1"), SpHelper.getPageIndex("4")))
    }

    @Test
    fun anUnknownChannelShowsTheRetryView() {
        val fragment = VideoChannelFragment.newInstance("99")
        val page = host(fragment)
        // The retry view has no id of its own, so look for an EmptyView among list_root's
        // children.
        waitUntil { fragment.view!!.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.list_root)
            .let { root -> (0 until root.childCount).any { root.getChildAt(it) is EmptyView } } }
        page.destroy()
    }
}
