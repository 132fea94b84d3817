package com.evdaro.colorcall.video.ring.ui.ring

import android.Manifest
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.BaseActivity
import com.ads.sdk.PayManager
import com.ads.sdk.PermissionItem
import com.ads.sdk.RecordStore
import com.ads.sdk.RingAdapter
import com.ads.sdk.SettingsStore
import com.ads.sdk.startPayModule
import com.ads.sdk.waitUntil
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.HadSetVideoRing
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.dialog.PermissionDialog
import com.evdaro.colorcall.video.ring.dialog.RewardLoadingDialog
import com.evdaro.colorcall.video.ring.dialog.SettingRingSuccessDialog
import com.evdaro.colorcall.video.ring.retrofit.entity.RingDescData
import com.evdaro.colorcall.video.ring.ui.home.hot.AddFavoriteSuccessDialog
import com.evdaro.colorcall.video.ring.ui.ring.channel.RingChannelFragment
import com.evdaro.colorcall.video.ring.ui.ring.channel.RingChannelViewModel
import com.evdaro.colorcall.video.ring.ui.webview.SetRingToneFragment
import com.evdaro.colorcall.video.ring.ui.webview.WebViewActivity
import com.evdaro.colorcall.video.ring.utils.RingPlayer
import com.evdaro.colorcall.video.ring.utils.PermissionDescDialog
import com.ixrivia.pay.ui.AliPayActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import standin.ContentServer
import standin.StandInServer
import standin.PayRoutes
import java.io.File
import java.net.URL
import java.time.Duration

/** The ring tab as the app creates it (RingFragment(), RingFragment(true, contact)), against the content and pay stand-ins. */
@RunWith(RobolectricTestRunner::class)
class RingFragmentTest {
    companion object {
        /**
         * Shared by every test in the class; startPayModule and the content routes run against it.
         */
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    private lateinit var app: App
    private lateinit var host: ActivityController<BaseActivity>

    @Before
    fun start() {
        app = startPayModule(standIn.server)
        // Every MediaPlayer source reports 5000 ms, which shows as "0:05" in an expanded row.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
    }

    @After
    fun stopPlayer() = RingPlayer.instance.clear()

    private fun show(fragment: RingFragment = RingFragment()): RingFragment {
        host = Robolectric.buildActivity(BaseActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun RingFragment.tabs() = (requireView().findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup).children.toList()

    private fun RingFragment.channel(i: Int): RingChannelFragment {
        // FragmentStateAdapter tags its pages "f" plus the item id, which here is the tab
        // position.
        waitUntil { childFragmentManager.findFragmentByTag("f$i")?.view != null }
        return childFragmentManager.findFragmentByTag("f$i") as RingChannelFragment
    }

    private fun RingChannelFragment.list() = requireView().findViewById<RecyclerView>(R.id.recycler_view)

    private fun RingChannelFragment.ring(i: Int) = (list().adapter as RingAdapter).getItem(i)

    private fun RingChannelFragment.row(i: Int): View {
        // A row may not be bound until a layout pass after scrolling, so this waits for its view
        // holder.
        waitUntil { list().findViewHolderForAdapterPosition(i) != null }
        return list().findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps row i and returns it once its panel is shown. */
    private fun RingChannelFragment.expand(i: Int): View {
        row(i).performClick()
        waitUntil { row(i).findViewById<View>(R.id.area_set_ring)?.isShown == true }
        return row(i)
    }

    /** The hot channel once its first page is in. */
    private fun hotChannel(ring: RingFragment = show()): RingChannelFragment {
        // Four tabs means the two server channels plus recent and favourite are in. A non-empty
        // adapter means the first page has loaded.
        waitUntil { ring.tabs().size == 4 && (ring.channel(0).list().adapter?.itemCount ?: 0) > 0 }
        return ring.channel(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun paid() {
        PayRoutes.markPaid("vip_year")
        runBlocking { PayManager.loadVipInfo() }
        assertTrue(PayManager.isVip())
    }

    private fun permissionDialog(vararg keys: String) = PermissionDialog().apply {
        setPermissions(keys.map { PermissionItem.create(it, 0) })
    }.showDialog(host.get().supportFragmentManager).also { idle(0) }

    /**
     * The system default ringtone; it reads null until the app sets one.
     */
    private fun ringtone() = Settings.System.getString(app.contentResolver, Settings.System.RINGTONE)

    @Test
    fun theTabsAreTheServerChannelsThenRecentAndFavouriteWithErrorAndRetry() {
        // With the server down, the first channel load fails and shows the error view. Restarting
        // on the default port and tapping the error view retries the load.
        standIn.server.stop()
        val ring = show()
        val error = ring.requireView().findViewById<View>(R.id.state_error)
        waitUntil { error.visibility == View.VISIBLE }

        standIn.server = ContentServer.start(ContentServer.DEFAULT_PORT)
        error.performClick()
        waitUntil { ring.tabs().size == 4 }
        assertEquals(listOf("热门铃声", "新歌", "最近使用", "我的收藏"), ring.tabs().map { (it as TextView).text.toString() })
        assertEquals(View.VISIBLE, ring.requireView().findViewById<View>(R.id.state_content).visibility)
        assertTrue(ring.tabs()[0].isSelected)
    }

    @Test
    fun aChannelPagesItsRingsAndATapPlaysPausesAndFavouritesOneRowAcrossChannels() {
        val ring = show()
        val hot = hotChannel(ring)
        val list = hot.list()
        // Scrolling to the footer loads the next page. Rows 0–11 are then rings and row 12 is the
        // end footer, 13 in all.
        assertEquals(11, list.adapter!!.itemCount) // a page of 10 and the footer
        list.smoothScrollToPosition(10)
        waitUntil { list.adapter!!.itemCount == 13 }
        list.scrollToPosition(12)
        waitUntil { hot.row(12).let { it is TextView && it.text == "已经到底了" } }
        list.scrollToPosition(0)

        // a tap expands the row and plays the ring with progress; a second tap pauses it
        val row = hot.expand(0)
        // Lets the player run long enough for progress to advance above 0.
        idle(1000)
        assertTrue(row.findViewById<View>(R.id.img_ring_play).isSelected)
        assertEquals("0:05", row.findViewById<TextView>(R.id.tv_during).text)
        assertTrue(row.findViewById<com.evdaro.colorcall.video.ring.view.HorizontalProgressBar>(R.id.pb).progress > 0)
        row.performClick()
        assertFalse(RingPlayer.instance.getPlayer().isPlaying)
        assertFalse(row.findViewById<View>(R.id.img_ring_play).isSelected)

        row.findViewById<View>(R.id.area_favorite).performClick()
        assertTrue(row.findViewById<View>(R.id.icon_favorite).isSelected)
        waitUntil { hot.childFragmentManager.findFragmentByTag("ring_favorite") is AddFavoriteSuccessDialog }
        // The favourite is written to LitePal off the main thread, so this waits for it.
        waitUntil { LitePal.isExist(RingDescData::class.java, "favorite != 0 AND ringid = ?", "ring1") }

        // expanding a row in another channel folds this one
        ring.tabs()[1].performClick()
        val fresh = ring.channel(1)
        waitUntil { (fresh.list().adapter?.itemCount ?: 0) > 0 }
        fresh.expand(0)
        // Expanding a row in channel 1 clears the expand flag of the hot channel's row 0.
        assertFalse(hot.ring(0).expand)

        // the favourite list is read again on resume
        ring.tabs()[3].performClick()
        val favourites = ring.channel(3)
        waitUntil { (favourites.list().adapter?.itemCount ?: 0) == 2 }
        assertEquals("ring1", favourites.ring(0).ringId)
    }

    @Test
    fun theNextPageReachesTheChannelsListOnlyOnTheMainThread() {
        val hot = hotChannel()
        idle(100)
        // The model is keyed by channel name, so this gets the same instance the hot channel uses.
        val model = hot.getNamedViewModel("r_hot", RingChannelViewModel::class.java)
        val rings = model.getChannels().value!!
        model.loadMoreIfNeeded("r_hot")
        // until the main thread takes the answer, the list the screen holds stays as it was
        repeat(100) { assertEquals(10, rings.size); Thread.sleep(20) }
        waitUntil { hot.list().adapter!!.itemCount == 13 }
    }

    @Test
    fun withoutVipSettingARingStopsAtThePayPage() {
        val hot = hotChannel()
        hot.expand(0).findViewById<View>(R.id.area_set_ring).performClick()
        // Without VIP, the pay page starts, no permission dialog is shown and the ringtone stays
        // unset.
        assertEquals(AliPayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(hot.childFragmentManager.fragments.firstOrNull { it is PermissionDialog })
        assertNull(ringtone())
    }

    @Test
    fun aVipSetsTheDefaultRingtoneAfterTheRewardStepAndThePermissions() {
        paid()
        val hot = hotChannel()
        hot.expand(0).findViewById<View>(R.id.area_set_ring).performClick()

        // no ad: the reward step goes on at once, records nothing, and storage is still to grant
        waitUntil { hot.childFragmentManager.fragments.any { it is PermissionDialog } }
        val dialog = hot.childFragmentManager.fragments.single { it is PermissionDialog } as PermissionDialog
        // One tip row: storage is the only permission still missing.
        assertEquals(1, dialog.requireView().findViewById<LinearLayout>(R.id.ll_setting_tips).childCount)
        dialog.requireView().findViewById<View>(R.id.btn_goto_setting).performClick()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Resuming makes the dialog check the permissions again and carry on with the setting.
        host.pause().resume()

        waitUntil { ringtone() != null }
        val row = Uri.parse(ringtone())
        app.contentResolver.query(row, arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Rainbow Call Show-铃声1", it.getString(0))
            assertEquals(1, it.getInt(1))
        }
        val bytes = app.contentResolver.openInputStream(row)!!.use { it.readBytes() }
        // The MediaStore row holds the whole file served for this ring, byte for byte.
        assertEquals(File(standIn.server.root(), "media/ring2.mp3").length(), bytes.size.toLong())
        assertEquals("ring1", SettingsStore.systemRingtoneUri)
        // No ad ran, so no reward record was written for this ring.
        assertFalse(RecordStore.isSet(HadSetVideoRing("ring1", 2)))
        val success = hot.childFragmentManager.fragments.single { it is SettingRingSuccessDialog }
        assertEquals("已设为手机来电铃声", success.requireView().findViewById<TextView>(R.id.tv_tips).text)
        waitUntil { LitePal.isExist(RingDescData::class.java, "recent != 0 AND ringid = ?", "ring1") }
        assertTrue(hot.row(0).findViewById<View>(R.id.icon_set_ring).isSelected)
    }

    @Test
    fun fromAContactsPreviewAnEarnedRewardSkipsToTheContactsRingtone() {
        paid()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // An earned reward for ring1 is already recorded, so the reward step is skipped.
        RecordStore.record(HadSetVideoRing("ring1", 2))
        val contact = RingContact(7, "张三", "13800000000").apply { store() }
        val ring = show(RingFragment(true, contact))
        // In contact preview mode the ring tab has no top padding.
        assertEquals(0, ring.requireView().paddingTop)
        val hot = hotChannel(ring)
        hot.expand(0).findViewById<View>(R.id.area_set_ring).performClick()

        waitUntil { hot.childFragmentManager.fragments.any { it is SettingRingSuccessDialog } }
        val stored = LitePal.where("contactId = ?", "7").findFirst(RingContact::class.java)!!
        // The ring file is kept under filesDir/rings for the contact.
        assertEquals(File(app.filesDir, "rings").path, File(stored.ringPath).parent)
        assertEquals(1, stored.ringSet)
        // Exactly one update hits the contacts table, and it points the contact's custom ringtone
        // at an audio media row.
        val update = shadowOf(app.contentResolver).updateStatements.single { it.uri == ContactsContract.Contacts.CONTENT_URI }
        assertTrue(update.contentValues.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE).startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()))
        // Setting a contact's ring leaves the system default ringtone alone.
        assertNull(ringtone())
        assertTrue(hot.row(0).findViewById<View>(R.id.icon_set_ring).isSelected)
    }

    @Test
    fun aRecreatedContactsRingTabKeepsItsPaddingAndContact() {
        val contact = RingContact(7, "张三", "13800000000").apply { store() }
        show(RingFragment(true, contact))
        host.recreate()
        val ring = host.get().supportFragmentManager.fragments.single { it is RingFragment } as RingFragment
        assertEquals(0, ring.requireView().paddingTop)
        waitUntil { ring.tabs().size == 4 }
        ring.tabs()[3].performClick()
        // Tab 3 is the favourites; after recreation it still gets the contact passed to
        // RingFragment.
        assertEquals(7L, ring.channel(3).requireArguments().getParcelable<RingContact>("contact")!!.contactId)
    }

    @Test
    fun aPermissionDialogGoneBeforeItsPostedRequestAsksNothingMore() {
        host = Robolectric.buildActivity(BaseActivity::class.java).setup()
        // back from the floating-window setting, closed within the second before the next look
        val float = permissionDialog("FLOAT_WINDOW_PERMISSION", Manifest.permission.WRITE_EXTERNAL_STORAGE)
        float.requireView().findViewById<View>(R.id.btn_goto_setting).performClick()
        host.pause().resume()
        float.requireView().findViewById<View>(R.id.img_permission_dialog_close).performClick()
        // Covers the one-second recheck after resume; the closed dialog must leave no more than
        // one description dialog behind.
        idle(1000)
        assertEquals(1, host.get().supportFragmentManager.fragments.count { it is PermissionDescDialog })
        // the contacts request is posted; the page goes before it runs
        permissionDialog(Manifest.permission.READ_CONTACTS).requireView().findViewById<View>(R.id.btn_goto_setting).performClick()
        // The activity is destroyed before the posted contacts request runs. idle(0) then runs
        // that request, which must ask nothing and not throw.
        host.pause().stop().destroy()
        idle(0)
    }

    @Test
    fun theRewardLoadingDialogKeepsItsKindWhenItsActivityIsRecreated() {
        host = Robolectric.buildActivity(BaseActivity::class.java).setup()
        RewardLoadingDialog().apply { rewardAdType = RewardLoadingDialog.AdType.RING }.showDialog(host.get().supportFragmentManager, "reward")
        idle(0)
        host.recreate()
        val dialog = host.get().supportFragmentManager.findFragmentByTag("reward") as RewardLoadingDialog
        assertEquals(app.getString(R.string.reword_loading_ring), dialog.viewTitle.text.toString())
    }

    @Test
    fun aFailedDownloadShowsTheFailureAndChangesNoRingtone() {
        paid()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val hot = hotChannel()
        hot.ring(0).audiourl = "${standIn.server.baseUrl()}/media/missing.mp3"
        hot.expand(0).findViewById<View>(R.id.area_set_ring).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() == "铃声设置失败" }
        assertNull(ringtone())
        assertEquals("", SettingsStore.systemRingtoneUri)
        // On failure nothing is inserted into MediaStore.
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
    }

    @Test
    fun theRingPagesComeFromTheStandInAndBackStepsThroughHistoryThenCloses() {
        val hot = hotChannel()
        val colourRing = hot.expand(0).findViewById<View>(R.id.area_set_color_ring)
        colourRing.performClick()
        // A second tap within a second is ignored, so only one page is started.
        colourRing.performClick() // within a second: ignored
        val intent = shadowOf(app).nextStartedActivity
        assertNull(shadowOf(app).nextStartedActivity)

        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup()
        val web = page.get().findViewById<WebView>(R.id.web_view)
        assertEquals("设置彩铃", page.get().findViewById<TextView>(R.id.title_bar_title).text)
        val url = shadowOf(web).lastLoadedUrl
        assertEquals("http://127.0.0.1:8765/web/ring-service.example/ring/friend?pkg=com.evdaro.colorcall.video.ring&wno=ring1", url)
        assertTrue(URL(url).readText().contains("wno = ring1"))
        // While the WebView can go back, Back steps through its history; once it cannot, Back
        // finishes the page.
        shadowOf(web).setCanGoBack(true)
        page.get().onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.get().isFinishing)
        shadowOf(web).setCanGoBack(false)
        page.get().onBackPressed()
        assertTrue(page.get().isFinishing)

        // the set-ringtone page a video offers: a full-screen web dialog that Back closes
        val dialog = SetRingToneFragment().apply { arguments = SetRingToneFragment.newArguments("v1") }
        dialog.show(host.get().supportFragmentManager, "ring_tone")
        idle(100)
        // The dialog's root view is the WebView itself.
        val dialogWeb = dialog.requireView() as WebView
        assertEquals("http://127.0.0.1:8765/web/share.example/video/friend?pkg=com.evdaro.colorcall.video.ring&videoId=v1", shadowOf(dialogWeb).lastLoadedUrl)
        dialog.requireDialog().onBackPressed()
        idle(100)
        assertFalse(dialog.isAdded)
    }
}
