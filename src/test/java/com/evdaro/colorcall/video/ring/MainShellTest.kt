package com.evdaro.colorcall.video.ring

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ads.sdk.SettingsStore
import com.ads.sdk.waitUntil
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.dialog.ExitDialog
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.evdaro.colorcall.video.ring.ui.home.category.CategoryFragment
import com.evdaro.colorcall.video.ring.ui.home.hot.VideoPlayActivity
import com.evdaro.colorcall.video.ring.ui.mine.AboutFragment
import com.evdaro.colorcall.video.ring.ui.mine.MineHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    /**
     * One local server for the whole class, started before the first test and stopped after the
     * last.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    /** The home page plays its feed at once. */
    @Before
    fun playableMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }

    /**
     * Consent comes before initSdks, as in the app, so the database and SDKs are ready for each
     * activity.
     */
    @Before
    fun agree() {
        SettingsStore.setAgreePolicy()
        App.application.initSdks()
    }

    /**
     * Idles after setup so work posted during creation has run.
     */
    private fun startMain(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    /**
     * The tab is named by its view id, not its position; R.id.tab_mine selects page 1.
     */
    private fun boost(tabId: Int) = Intent("com.evdaro.colorcall.video.rainbow.BOOST_MAIN")
        .setClassName("com.evdaro.colorcall.video.rainbow", MainActivity::class.java.name)
        .putExtra("currentPosition", tabId)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.page() = findViewById<ViewPager2>(R.id.view_pager).currentItem

    /** The page of type [T] shown anywhere in the activity, nested hosts included. */
    private inline fun <reified T : Fragment> MainActivity.shown(): T? = allFragments(supportFragmentManager).filterIsInstance<T>().firstOrNull()

    /**
     * Each fragment comes before its children, so firstOrNull returns the outermost match.
     */
    private fun allFragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + allFragments(it.childFragmentManager) }

    private fun MainActivity.openMineRow(row: Int) {
        findViewById<View>(R.id.tab_mine).performClick()
        idle()
        findViewById<View>(row).performClick()
        idle()
    }

    @Test
    fun boostMainSelectsAShownTabAndIgnoresHiddenOnes() {
        // Built with the intent so onCreate handles the first boost and newIntent the second.
        val controller = Robolectric.buildActivity(MainActivity::class.java, boost(R.id.tab_mine)).setup()
        val main = controller.get()
        idle()
        assertEquals(1, main.page())
        assertTrue(main.findViewById<View>(R.id.tab_mine).isSelected)
        // the ring tab is not among the shown tabs
        controller.newIntent(boost(R.id.tab_ring))
        idle()
        assertEquals(1, main.page())
    }

    @Test
    fun backGoesHomeThenAsksBeforeExiting() {
        val main = startMain()
        main.findViewById<View>(R.id.tab_mine).performClick()
        idle()
        // From Mine, the first back returns to page 0 instead of leaving.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(0, main.page())
        // On home, back shows the exit dialog instead of finishing.
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ExitDialog>().single()
        dialog.requireView().findViewById<View>(R.id.exit_persistent).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun exitDialogCountsItsShowsPerDay() {
        val main = startMain()
        // four shows yesterday: the count starts again today, and the first show of a day is the
        // red-envelope one where its tab shows
        SettingsStore.setShowExitCount(4)
        // Exactly one day back, so the stored time falls on an earlier day.
        SettingsStore.setShowExitTime(System.currentTimeMillis() - 24 * 3600_000L)
        val dialog = ExitDialog().apply { envelopeEnabled = true }
        dialog.showDialog(main.supportFragmentManager)
        idle()
        // Yesterday's count of 4 gives 1 today, not 5.
        assertEquals(1, SettingsStore.getShowExitCount())
        assertEquals(ExitDialog.DialogType.NORMAL, dialog.getDialogType())
        dialog.requireView().findViewById<View>(R.id.exit_stay).performClick()
        idle()
        assertFalse(main.isFinishing)
    }

    @Test
    fun mineFavouritesListTheKeptVideosAndOpenTheirFeed() {
        // kept as the feed's favourite button keeps it
        VideoItem("v7", "cover7", "https://media.example/v7.mp4", "1", VideoItem.SRC_MANGO).apply { setFavorite(true) }.storeFavorite()
        val main = startMain()
        main.openMineRow(R.id.favorite_item)
        val list = main.shown<CategoryFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list fills from LitePal asynchronously; polls until the row is bound as well as
        // counted.
        waitUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val feed = shadowOf(main).nextStartedActivity
        assertEquals(VideoPlayActivity::class.java.name, feed.component!!.className)
        assertEquals("v7", feed.getStringExtra("videoId"))
        // The feed opens on the favourites category at the tapped video.
        assertEquals(Category.getFavoriteCategory(), feed.getParcelableExtra<Category>("category"))
    }

    @Test
    fun systemBackLeavesAboutForTheMineHome() {
        val main = startMain()
        // About opens inside the Mine tab, so back pops it and stays on page 1.
        main.openMineRow(R.id.about_item)
        assertTrue(main.shown<AboutFragment>() != null)
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(1, main.page())
        assertTrue(main.shown<AboutFragment>() == null && main.shown<MineHomeFragment>()!!.isVisible)
    }
}
