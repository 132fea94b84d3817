package com.milavia.mango.video

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.BaseActivity
import com.ads.sdk.SpHelper
import com.evdaro.colorcall.video.rainbow.R
import com.milavia.mango.video.entity.Video
import com.milavia.mango.video.home.VideoAdapter
import com.milavia.mango.video.home.VideoDetailActivity
import com.milavia.mango.video.sdk.VideoSdk
import com.milavia.mango.video.search.VideoSearchActivity
import com.milavia.mango.video.view.FlowLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import standin.VideoApiRoutes
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Job 4: search as VideoSearchActivity.start shows it. */
@RunWith(RobolectricTestRunner::class)
class VideoSearchTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    /** Opens search the way a caller does, from its own activity. */
    private fun open(): VideoSearchActivity {
        // Search is started from a caller and then built from the intent the caller sent. The
        // check makes an undeclared activity fail.
        val caller = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        shadowOf(caller.application).checkActivities(true)
        VideoSearchActivity.start(caller)
        return Robolectric.buildActivity(VideoSearchActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    private fun VideoSearchActivity.search(keyword: String) {
        // Fires the keyboard's search key on the field, the path a user's search takes.
        findViewById<TextView>(R.id.search_content).apply { text = keyword }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun VideoSearchActivity.results() =
        findViewById<RecyclerView>(R.id.result_recycler_view).adapter as VideoAdapter

    private fun VideoSearchActivity.tags(layout: Int) =
        findViewById<FlowLayout>(layout).let { tags -> (0 until tags.childCount).map { tags.getChildAt(it).tag as String } }

    @Test
    fun wordsAndHistorySearchLoadMoreAndOpenTheDetail() {
        // Hot words and history are read when the page opens, so both are set before open.
        VideoSdk.getInstance().searchHotWords = listOf("小猫", "竖屏")
        SpHelper.saveSearchHistory(listOf("风景"))
        val activity = open()
        assertEquals(listOf("小猫", "竖屏"), activity.tags(R.id.hot_tag_layout))
        assertEquals(listOf("风景"), activity.tags(R.id.history_tag_layout))

        // A keyword of spaces only is turned down with a toast, and nothing is asked.
        activity.search("  ")
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())

        activity.search("竖屏")
        waitUntil { activity.results().itemCount == 6 }
        activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        // The second page brings only 2 rows, 8 in all.
        waitUntil { activity.results().itemCount == 8 }

        activity.findViewById<FlowLayout>(R.id.hot_tag_layout).getChildAt(0).performClick()
        // A hot word starts a new search that replaces the rows (5), and it goes to the front of
        // the history.
        waitUntil { activity.results().itemCount == 5 }
        assertEquals(listOf("小猫", "竖屏", "风景"), activity.tags(R.id.history_tag_layout))

        activity.findViewById<RecyclerView>(R.id.result_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("小猫晒太阳", (detail.getSerializableExtra("video") as Video).title)
        assertTrue(detail.getBooleanExtra("from_search", false))
    }

    @Test
    fun aLoadMoreLostOnTheWayAsksForTheSamePageAgain() {
        val activity = open()
        activity.search("竖屏")
        waitUntil { activity.results().itemCount == 6 }
        val asked = AtomicInteger()
        // Every search call now fails, and the counter shows that the load-more reached the
        // server.
        standIn.server.route("/vsdk/search") { _, _ -> asked.incrementAndGet(); throw java.io.IOException("connection lost") }
        val layout = activity.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        layout.autoLoadMore()
        // the footer's closing animation runs on the looper's clock
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); asked.get() > 0 && layout.state == RefreshState.None }
        // Restores the normal routes. The next load-more must bring page 2 (8 rows in all), not
        // skip past it.
        VideoApiRoutes.install(standIn.server)
        layout.autoLoadMore()
        waitUntil { activity.results().itemCount == 8 }
    }

    @Test
    fun historyKeepsTwentyNewestFirstWithoutRepeats() {
        // The history is full at 20 entries, oldest last.
        SpHelper.saveSearchHistory((1..20).map { "k$it" })
        val activity = open()
        activity.search("k5")
        waitUntil { SpHelper.getSearchHistory()[0] == "k5" }
        // A repeated word moves to the front and the rest keep their order, so the size stays 20.
        assertEquals(listOf("k5", "k1", "k2", "k3", "k4", "k6"), SpHelper.getSearchHistory().take(6))
        assertEquals(20, SpHelper.getSearchHistory().size)

        activity.search("小猫")
        waitUntil { SpHelper.getSearchHistory()[0] == "小猫" }
        assertEquals(20, SpHelper.getSearchHistory().size)
        // At 20, a new word pushes out the oldest, k20.
        assertEquals("k19", SpHelper.getSearchHistory().last())
    }
}
