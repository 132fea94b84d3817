package com.evdaro.colorcall.video.ring.ui.home

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.SettingsStore
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.MainActivity
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryFragment
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryTabFragment
import com.evdaro.colorcall.video.ring.ui.home.hot.VideoPlayActivity
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import standin.StandInServer

/** Home's "分类" page through MainActivity: the server's categories as tabs over two-column grids. */
@RunWith(RobolectricTestRunner::class)
class CategoryTabsTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    /** The home page plays its feed at once. */
    @Before
    fun playableMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }

    @Test
    fun categoryTabsShowTheServersCategoriesInAGridWithAnEndFooter() {
        // Consent before the activity starts, so the SDKs are ready when Home loads.
        SettingsStore.setAgreePolicy()
        App.application.initSdks()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        home.requireView().findViewById<TextView>(R.id.home_tab_category).performClick()
        // The categories come from the server asynchronously; waits until the tab page is resumed.
        val tabs = waitFor { home.childFragmentManager.fragments.filterIsInstance<CategoryTabFragment>().firstOrNull()?.takeIf { it.isResumed } }
        // The tab layout's first child is the strip holding one view per tab.
        val titles = tabs.requireView().findViewById<android.view.ViewGroup>(R.id.tabLayout).getChildAt(0) as android.view.ViewGroup
        // Tabs follow the server's order.
        assertEquals(listOf("风景", "萌宠", "精选"), (0 until titles.childCount).map { (titles.getChildAt(it) as TextView).text.toString() })
        // 风景 holds 6 videos on one page: 6 rows and the end footer, two per line
        val grid = waitFor {
            tabs.childFragmentManager.fragments.filterIsInstance<CategoryFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.adapter?.itemCount == 7 }
        }
        assertEquals(2, (grid.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
        // Without a measure and layout no holders are bound; 4000 px tall binds all seven at once.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        val footer = grid.findViewHolderForAdapterPosition(6)!!.itemView as TextView
        assertEquals("没有更多了", footer.text.toString())
        // The like count of a row is filled in.
        assertTrue(grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.likeCount).text.isNotEmpty())
        // a tap opens that category's feed at the video
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val feed = shadowOf(App.application).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, feed.component!!.className)
        // Position 1 is the second video of 风景 in the server's order.
        assertEquals("v25", feed.getStringExtra("videoId"))
        assertEquals("c_scenery", feed.getParcelableExtra<Category>("category")!!.categoryId)
    }

    /**
     * Up to 100 rounds 50 ms apart, about five seconds, idling the main looper each round so
     * posted results land.
     */
    private fun <T : Any> waitFor(get: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(50)
        }
        error("timed out")
    }
}
