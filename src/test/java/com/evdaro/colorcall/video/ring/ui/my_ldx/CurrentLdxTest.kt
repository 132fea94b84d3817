package com.evdaro.colorcall.video.ring.ui.my_ldx

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaFormat
import android.media.RingtoneManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.ContactListViewModel
import com.ads.sdk.MainConfig
import com.ads.sdk.MediaSplitter
import com.ads.sdk.PayManager
import com.ads.sdk.RingContactAdapter
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.SettingsStore
import com.ads.sdk.VideoPlayer
import com.ads.sdk.startPayModule
import com.ads.sdk.waitUntil
import com.evdaro.colorcall.lib.sidebar.SideBarView
import com.evdaro.colorcall.photo.picker.MediaPickerActivity
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.dialog.ChooseVideoDialog
import com.evdaro.colorcall.video.ring.dialog.RejectedReadContactsDialog
import com.evdaro.colorcall.video.ring.dialog.SettingVideoSuccessDialog
import com.evdaro.colorcall.video.ring.ui.permission.PermissionActivity
import com.evdaro.colorcall.video.ring.ui.preview.LdxPreviewFragment
import com.evdaro.colorcall.video.ring.ui.preview.PreViewNavTabs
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowWindowManagerImpl
import standin.StandInServer
import java.io.File
import standin.PayRoutes

/** My call show (Mine), the contact preview, the source dialog and the media picker, as nav_mine opens them. */
@RunWith(RobolectricTestRunner::class)
class CurrentLdxTest {
    /**
     * The ClassRule gives the whole class one shared server.
     */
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
        // Each test gets a fresh device, which is closed in stop().
        device = Device()
        RingtoneUtils.currentRingId = ""
        // Every media file reports a 1000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun stop() = device.close()

    /**
     * The year VIP is marked paid on the server and reloaded.
     */
    private fun becomeVip() {
        PayRoutes.markPaid("vip_year")
        runBlocking { PayManager.loadVipInfo() }
    }

    /**
     * This opens Mine navigation at currentLdxFragment; current is the page now shown.
     */
    private fun openCurrentLdx(): Pair<MineNav, CurrentLdxFragment> {
        val mine = MineNav(R.id.currentLdxFragment)
        return mine to mine.current as CurrentLdxFragment
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun rows(f: CurrentLdxFragment) = f.requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /** The rows once loaded and laid out: a name or a section letter each. */
    private fun rowViews(f: CurrentLdxFragment): List<Pair<String, View>> {
        // Section headers are bare TextViews and contacts have contact_name. 5000 px lays out
        // every row of these small lists.
        val list = rows(f)
        waitUntil { list.adapter!!.itemCount > 0 }
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            (it.findViewById<TextView>(R.id.contact_name) ?: it as TextView).text.toString() to it
        }
    }

    private fun labels(f: CurrentLdxFragment) = rowViews(f).map { it.first }

    private fun clickRow(f: CurrentLdxFragment, name: String) = rowViews(f).first { it.first == name }.second.performClick()

    /** The source dialog's button; local goes through the VIP gate. */
    private fun choose(mine: MineNav, f: Fragment, button: Int) {
        // The dialog is a child of f. Idling before lets it show, and idling after runs the
        // navigation or activity start that the button causes.
        mine.idle()
        f.childFragmentManager.fragments.filterIsInstance<ChooseVideoDialog>().single().requireView().findViewById<View>(button).performClick()
        mine.idle()
    }

    /** The picker MediaPicker opened, its videos listed. */
    private fun picker(): Activity {
        // The picker is started from the application context, so it is read from shadowOf(app).
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MediaPickerActivity::class.java.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { grid.adapter!!.itemCount > 0 }
        return picker
    }

    /**
     * This is a depth-first search for the first ListView in view, returning null if there is
     * none.
     */
    private fun listIn(view: View): ListView? = view as? ListView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { listIn(g.getChildAt(it)) } }

    private fun tapFirst(picker: Activity) = picker.findViewById<RecyclerView>(R.id.recycler_view).run {
        // The grid is laid out by hand so child 0, the first video in the current order, exists.
        measure(0, 0); layout(0, 0, 1080, 5000)
        getChildAt(0).performClick()
    }

    @Test
    fun contactsAreGroupedAToZAndOpenTheChoiceOrThePreview() {
        device.grantAll()
        device.contact(1, "Bob", "1001")
        device.contact(2, "安娜", "1002")
        device.contact(3, "Amy", "1003")
        device.contact(4, "123", "1004")
        // Contact 5 has no number but is still listed.
        device.contact(5, "Zed")
        // Bob has a stored video, so his row opens the preview instead of the source dialog.
        RingContact(1, "Bob", "1001").apply { videoRingPath = "/sdcard/bob.mp4" }.store()
        val (mine, ldx) = openCurrentLdx()
        val view = ldx.requireView()
        assertEquals(listOf("暂未设置", "去设置"), listOf(view.findViewById<TextView>(R.id.video_status_text).text, view.findViewById<TextView>(R.id.video_action_text).text).map { it.toString() })

        // Chinese and Latin names sort under their letter, so 安娜 follows Amy under A. Names
        // starting with a digit go last, under "#".
        assertEquals(listOf("A", "Amy", "安娜", "B", "Bob", "Z", "Zed", "#", "123"), labels(ldx))
        val index = (rows(ldx).adapter as RingContactAdapter).getSectionIndex()
        // Each letter maps to the row of its header: A 0, B 3, Z 5, # 7. C has no contacts, so it
        // takes the next section's row, 5.
        assertEquals(listOf(0, 3, 5, 5, 7), listOf("A", "B", "C", "Z", "#").map { index[it] })

        // the side bar's letters: a touch on "Z" shows the bubble and scrolls there, lifting hides it
        val bar = view.findViewById<SideBarView>(R.id.side_bar)
        val tips = view.findViewById<TextView>(R.id.side_bar_tips)
        assertEquals(View.VISIBLE, bar.visibility)
        // On a 2700 px bar, y 2550 falls on "Z".
        bar.layout(0, 0, 40, 2700)
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 2550f, 0))
        assertEquals("Z" to View.VISIBLE, tips.text.toString() to tips.visibility)
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 2550f, 0))
        assertEquals(View.GONE, tips.visibility)

        // nothing set: the source dialog; its net button goes to the online picker
        clickRow(ldx, "Amy")
        // Amy (contact 3) has nothing set, so her tap opens the source dialog. The net choice
        // passes isVideo and the contact.
        choose(mine, ldx, R.id.choose_net)
        assertEquals(R.id.preViewContentFragment, mine.nav.currentDestination!!.id)
        val args = mine.nav.currentBackStackEntry!!.arguments!!
        assertEquals(true to 3L, args.getBoolean("isVideo") to (args.getParcelable<RingContact>("contact"))!!.contactId)

        // a video set: its preview
        mine.nav.navigateUp(); mine.idle()
        // Back on the list, the page is read again from mine.current.
        clickRow(mine.current as CurrentLdxFragment, "Bob")
        mine.idle()
        assertTrue(mine.current is LdxPreviewFragment)
    }

    @Test
    fun aRefusedContactsPermissionShowsTheDialogOnce() {
        // With the rationale shown, the first refusal brings up the dialog.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true)
        val (mine, ldx) = openCurrentLdx()
        fun refuse(): Int {
            val request = shadowOf(mine.activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), request.requestedPermissions.toList())
            mine.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
            mine.idle()
            return request.requestCode
        }
        val first = refuse()
        val dialog = ldx.childFragmentManager.fragments.filterIsInstance<RejectedReadContactsDialog>().single()
        // its confirm asks again; a second refusal shows nothing
        dialog.requireView().findViewById<View>(R.id.button2).performClick()
        // A new request code shows the permissions were asked again.
        assertTrue(refuse() != first)
        assertTrue(ldx.childFragmentManager.fragments.none { it is RejectedReadContactsDialog })
    }

    @Test
    fun aNonVipChoosingLocalStopsAtThePayPage() {
        device.grantAll()
        val (mine, ldx) = openCurrentLdx()
        ldx.requireView().findViewById<View>(R.id.default_video_layout).performClick()
        choose(mine, ldx, R.id.choose_local)
        // Only the pay page starts; no picker follows it.
        assertEquals(AliPayActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(PayManager.isVip())
    }

    @Test
    fun aLocalVideoBecomesTheCallShowOfEveryone() {
        becomeVip()
        device.grantAll()
        // The timestamps are 100 and 200, so new.mp4 is listed first.
        device.video("/sdcard/DCIM/Camera/old.mp4", 100)
        device.video("/sdcard/Movies/new.mp4", 200)
        val heard = mutableListOf<Long>()
        // The listener records each contact id that a ringtone change reports.
        RingtoneUtils.addListener("test") { _, _, contactId -> heard += contactId }
        val (mine, ldx) = openCurrentLdx()
        ldx.requireView().findViewById<View>(R.id.default_video_layout).performClick()
        choose(mine, ldx, R.id.choose_local)

        val picker = picker()
        // three columns, newest first; the folder popup picks one folder
        val grid = picker.findViewById<RecyclerView>(R.id.recycler_view)
        fun paths() = (grid.adapter as MediaPickerActivity.MediaAdapter).dataList.map { it.path }
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("/sdcard/Movies/new.mp4", "/sdcard/DCIM/Camera/old.mp4"), paths())
        picker.findViewById<View>(R.id.folder_title).performClick()
        val popup = Shadow.extract<ShadowWindowManagerImpl>(picker.windowManager).views.last()
        // In this folder list, index 2 is Camera.
        listIn(popup)!!.performItemClick(null, 2, 2)
        assertEquals("Camera" to listOf("/sdcard/DCIM/Camera/old.mp4"), picker.text(R.id.folder_title) to paths())
        tapFirst(picker)
        // A single tap picks the video and finishes the picker.
        assertTrue(picker.isFinishing)
        mine.idle()

        assertEquals("/sdcard/DCIM/Camera/old.mp4", MainConfig.defaultVideoPath)
        // A local pick gets an id starting with "L_" and turns the call show switch on.
        assertTrue(SettingsStore.isCallShowSwitch && RingtoneUtils.currentRingId.startsWith("L_"))
        assertEquals("来电秀设置成功", ldx.childFragmentManager.fragments.filterIsInstance<SettingVideoSuccessDialog>().single()
            .requireView().findViewById<TextView>(R.id.tv_title).text.toString())
        // The ring is set asynchronously, so the test waits for both the listener and the system
        // ringtone.
        waitUntil { heard.isNotEmpty() && RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null }
        // A default pick reports DEFAULT_CONTACT_ID and nothing else.
        assertEquals(listOf(RingContact.DEFAULT_CONTACT_ID), heard)
        // The ring taken from the video is the first audio entry in the media store.
        assertEquals("content://media/external/audio/media/1", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString())
        // The listener is removed so later tests don't feed it.
        RingtoneUtils.removeListener("test")

        // The activity is stopped and restarted so the action text refreshes.
        mine.controller.pause().stop().start().resume()
        assertEquals("更换", ldx.requireView().findViewById<TextView>(R.id.video_action_text).text.toString())
    }

    @Test
    fun aPickedVideoForAContactAsksForPermissionsFirstAndLeavesTheDefaultAlone() {
        becomeVip()
        // Without the default dialer, PermissionActivity comes before anything is stored.
        device.grantAll(dialer = false)
        device.contact(7, "Amy", "1007")
        device.video("/sdcard/Movies/amy.mp4", 100)
        MainConfig.defaultVideoPath = "/sdcard/default.mp4"
        val (mine, ldx) = openCurrentLdx()
        clickRow(ldx, "Amy")
        choose(mine, ldx, R.id.choose_local)
        tapFirst(picker())

        // the default dialer is missing: the permission screen first
        val request = shadowOf(mine.activity).nextStartedActivityForResult.intent
        assertEquals(PermissionActivity::class.java.name, request.component!!.className)
        shadowOf(mine.activity).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("granted", true))
        mine.idle()

        // The pick is stored per contact in LitePal, keyed by contactId.
        val stored = LitePal.where("contactId = ?", "7").findFirst(RingContact::class.java)!!
        assertEquals("/sdcard/Movies/amy.mp4", stored.videoRingPath)
        assertEquals("content://media/external/audio/media/1", device.customRingtone(7))
        // A contact pick leaves the default path untouched.
        assertEquals("/sdcard/default.mp4", MainConfig.defaultVideoPath)
    }

    @Test
    fun thePreviewPlaysTheContactsVideoAndReturnsTheChange() {
        device.grantAll()
        device.contact(1, "Bob", "1001")
        RingContact(1, "Bob", "1001").apply { videoRingPath = "/sdcard/bob.mp4" }.store()
        val (mine, ldx) = openCurrentLdx()
        // The view model is scoped to the activity, so the list and the preview share it.
        val contacts = ViewModelProvider(mine.activity)[ContactListViewModel::class.java].contacts
        val shown = contacts.value
        clickRow(ldx, "Bob")
        mine.idle()
        val preview = (mine.current as LdxPreviewFragment).requireView()
        // the preview reloads the contacts too
        waitUntil { contacts.value !== shown }
        fun text(id: Int) = preview.findViewById<TextView>(id).text.toString()
        assertEquals("/sdcard/bob.mp4", (preview.findViewById<ViewGroup>(R.id.video_container).getChildAt(0) as VideoPlayer).url)
        assertEquals(View.GONE, preview.findViewById<View>(R.id.choose_layout).visibility)
        assertEquals(listOf("Bob", "1001", "已设置专属来电秀", "更换", "暂未设置专属铃声"),
            listOf(R.id.contact_name, R.id.contact_phone, R.id.video_ring_status, R.id.video_ring_button, R.id.ring_status).map(::text))

        // meanwhile a ring was set for Bob: done sends vip_ringtone_changed, and his row reloads
        RingContact(1, "Bob", "1001").apply { videoRingPath = "/sdcard/bob.mp4"; ringPath = "/sdcard/bob.m4a"; ringSet = 1 }.store()
        // Back sends the change, and Bob's row reloads with ringSet.
        preview.findViewById<View>(R.id.back_button).performClick()
        mine.idle()
        val back = mine.current as CurrentLdxFragment
        // labels waits for the rows and lays them out before the lookup by contact id.
        labels(back)
        assertTrue((rows(back).adapter as RingContactAdapter).findPositionByContactId(1)!!.second.isRingSet)
    }

    @Test
    fun theDefaultContactsOnlineChoiceOpensTheVideoPicker() {
        device.grantAll()
        val (mine, _) = openCurrentLdx()
        // This opens the default contact's preview directly through PreViewNavTabs.
        mine.nav.navigate(PreViewNavTabs.toContactPreview(false, RingContact.DEFAULT_CONTACT))
        mine.idle()
        val preview = mine.current as LdxPreviewFragment
        preview.requireView().findViewById<View>(R.id.choose_button).performClick()
        choose(mine, preview, R.id.choose_net)
        assertEquals(R.id.preViewContentFragment, mine.nav.currentDestination!!.id)
        assertTrue(mine.nav.currentBackStackEntry!!.arguments!!.getBoolean("isVideo"))
    }

    @Test
    fun thePickerAsksForStorageAndShowsTheEmptyView() {
        becomeVip()
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Because storage is denied and the rationale is shown, the picker shows its description
        // fragment first.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        val (mine, ldx) = openCurrentLdx()
        ldx.requireView().findViewById<View>(R.id.default_video_layout).performClick()
        choose(mine, ldx, R.id.choose_local)
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // the permission description, then the system's refusal: the permission layout
        mine.idle()
        picker.supportFragmentManager.fragments.single().requireView().findViewById<View>(R.id.btn_ok).performClick()
        val request = shadowOf(picker).lastRequestedPermission
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(1) { PackageManager.PERMISSION_DENIED })
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.permission_layout).visibility)

        // granted, with no videos on the device: the empty view
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // After the grant, the permission button retries the load.
        picker.findViewById<View>(R.id.permission_button).performClick()
        waitUntil { picker.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(View.GONE, picker.findViewById<View>(R.id.permission_layout).visibility)
    }

    @Test
    fun aVideoWhoseAudioTrackGivesNoMaxInputSizeStillYieldsItsRing() {
        val path = "/sdcard/Movies/plain.mp4"
        // The audio format sets no max input size; splitMedia must still write the file from 48
        // bytes of sample data.
        val audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2).apply { setLong(MediaFormat.KEY_DURATION, 1_000_000) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), audio, ByteArray(48) { it.toByte() })
        assertTrue(File(MediaSplitter.splitMedia(path, "audio")!!).exists())
    }
}
