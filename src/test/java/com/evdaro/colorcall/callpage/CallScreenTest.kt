package com.evdaro.colorcall.callpage

import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.SystemClock
import android.telecom.Call
import android.telecom.InCallAdapter
import android.telecom.InCallService
import android.telecom.ParcelableCall
import android.telecom.Phone
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.ads.sdk.CallStateTracker
import com.ads.sdk.MainConfig
import com.ads.sdk.SettingsStore
import com.android.internal.telecom.IInCallAdapter
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import java.lang.reflect.Proxy

/** Calls reach CallService as telecom hands them over; what the service does is read off the Call object. */
@RunWith(RobolectricTestRunner::class)
class CallScreenTest {
    private val app get() = App.application
    /**
     * Each command telecom receives, as the method name plus its arguments after the first (the
     * call id), e.g. "answerCall(0)"; tests compare the whole list in order.
     */
    private val telecom = mutableListOf<String>()
    private lateinit var service: CallService

    @Before
    fun setUp() {
        // Call pages show only with this switch on, and the call page needs a default video to
        // play.
        SettingsStore.isCallShowSwitch = true
        MainConfig.defaultVideoPath = "/sdcard/show.mp4"
        // Every media file reports 1000 ms long with no preparation delay, so the call video can
        // prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        service = Robolectric.setupService(CallService::class.java)
        // telecom registers the service with its Phone when it binds; the shadow leaves that out
        val listener = InCallService::class.java.getDeclaredField("mPhoneListener").apply { isAccessible = true }
        // Invoked reflectively on the shadow to give the service the Phone that the next line
        // registers with.
        shadowOf(service).javaClass.getDeclaredMethod("setPhone").apply { isAccessible = true }.invoke(shadowOf(service))
        // Without this listener, calls added to the Phone never reach the service's onCallAdded.
        service.phone.addListener(listener.get(service) as Phone.Listener)
    }

    /** A call as telecom adds it; its commands are recorded in [telecom]. */
    private fun addCall(number: String?, state: Int = Call.STATE_RINGING): Call {
        // A null number gives a call with no handle, as for a hidden caller; the fixed id keeps
        // one call per test.
        val parcel = ParcelableCall.ParcelableCallBuilder().setId("call1").setState(state)
            .setCannedSmsResponses(emptyList()).setChildCallIds(emptyList()).setConferenceableCallIds(emptyList())
            .setHandle(number?.let { Uri.parse("tel:$it") }).createParcelableCall()
        shadowOf(service).addCall(parcel)
        ShadowLooper.idleMainLooper()
        // The service must publish the added call here; the !! fails the test if it did not.
        val call = CallStateTracker.call!!
        // Records each adapter command instead of passing it on, dropping the first argument, the
        // call id.
        val recorder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInCallAdapter::class.java)) { _, m, args ->
            telecom += m.name + (args?.drop(1)?.joinToString(",", "(", ")") ?: ""); null
        } as IInCallAdapter
        // The adapter is swapped after the call is added, so only commands sent from the pages are
        // recorded.
        Call::class.java.getDeclaredField("mInCallAdapter").apply { isAccessible = true }.set(call, InCallAdapter(recorder))
        return call
    }

    private fun removeCall(call: Call) {
        // Telecom's own removal path, so the service hears onCallRemoved as for a real hang-up.
        Phone::class.java.getDeclaredMethod("internalRemoveCall", Call::class.java).apply { isAccessible = true }
            .invoke(service.phone, call)
        // Runs the work posted on call end, such as starting the result page, before the test
        // looks.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Pops one started activity per call; null once none remain, which proves no page started.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Down and event time are equal, at point (1, 1), with no meta state.
     */
    private fun touch(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    @Test
    fun aRingingCallShowsTheCallPage() {
        addCall("10086")
        val page = nextStarted()!!
        assertEquals(CallActivity::class.java.name, page.component!!.className)
        val activity = Robolectric.buildActivity(CallActivity::class.java, page).setup().get()
        assertEquals("10086", activity.findViewById<TextView>(R.id.call_number).text.toString())
        assertEquals(View.VISIBLE, activity.binding.callSvv.visibility)
    }

    @Test
    fun withTheSwitchOffNoCallPageShows() {
        SettingsStore.isCallShowSwitch = false
        addCall("10086")
        assertNull(nextStarted())
    }

    @Test
    fun answeringOpensTheInCallScreenWhoseDialpadPlaysTones() {
        val call = addCall("10010")
        val activity = Robolectric.buildActivity(CallActivity::class.java, nextStarted()).setup().get()
        activity.binding.callBtnAnswer.performClick()
        // 0 is the audio-only video state.
        assertEquals(listOf("answerCall(0)"), telecom)
        assertTrue(activity.isFinishing)

        val onGoing = nextStarted()!!
        assertEquals(OnGoingActivity::class.java.name, onGoing.component!!.className)
        val screen = Robolectric.buildActivity(OnGoingActivity::class.java, onGoing).setup().get()
        assertEquals("10010", screen.findViewById<TextView>(R.id.call_number).text.toString())
        val five = screen.findViewById<View>(R.id.five)
        // DOWN starts the tone and UP stops it, giving the playDtmfTone and stopDtmfTone pair.
        touch(five, MotionEvent.ACTION_DOWN)
        touch(five, MotionEvent.ACTION_UP)
        assertEquals("5", screen.findViewById<TextView>(R.id.title).text.toString())
        screen.findViewById<View>(R.id.btn_hang_up).performClick()
        assertEquals(listOf("answerCall(0)", "playDtmfTone(5)", "stopDtmfTone()", "rejectCall(false,null)"), telecom)
        removeCall(call)
    }

    @Test
    fun rejectingEndsTheCallWithoutAMissedCallPage() {
        val call = addCall("10000")
        val activity = Robolectric.buildActivity(CallActivity::class.java, nextStarted()).setup().get()
        activity.binding.callBtnReject.performClick()
        assertEquals(listOf("rejectCall(false,null)"), telecom)
        removeCall(call)
        assertNull(nextStarted())
    }

    @Test
    fun aMissedCallShowsItsPageOnceAndAHiddenNumberDoesNotCrash() {
        val call = addCall("10001")
        // Pops the ringing page so the next start is the one caused by the removal.
        nextStarted()
        // The call is removed while still ringing, never answered, so it counts as missed.
        removeCall(call)
        val page = nextStarted()!!
        assertEquals(CallResultActivity::class.java.name, page.component!!.className)
        val result = Robolectric.buildActivity(CallResultActivity::class.java, page).setup().get()
        assertEquals(app.getString(R.string.call_result_title_no_answer), result.findViewById<TextView>(R.id.tv_title).text)

        // a later outgoing call leaves no stale page behind
        removeCall(addCall("10002", Call.STATE_DIALING))
        assertEquals(OnGoingActivity::class.java.name, nextStarted()!!.component!!.className)
        assertNull(nextStarted())

        addCall(null)
        val hidden = Robolectric.buildActivity(CallActivity::class.java, nextStarted()).setup().get()
        assertEquals("", hidden.findViewById<TextView>(R.id.call_number).text.toString())
    }

    @Test
    fun anAnsweredCallEndsWithItsDuration() {
        val call = addCall("10003")
        Robolectric.buildActivity(CallActivity::class.java, nextStarted()).setup().get().binding.callBtnAnswer.performClick()
        nextStarted()
        removeCall(call)
        val result = Robolectric.buildActivity(CallResultActivity::class.java, nextStarted()).setup().get()
        assertEquals(app.getString(R.string.call_result_title), result.findViewById<TextView>(R.id.tv_title).text)
        // Answered and ended with no time passing, so the duration is zero seconds as
        // minutes:seconds.
        assertEquals("0:00", result.findViewById<TextView>(R.id.tv_duration).text.toString())
    }

    @Test
    fun theTorchBlinksWhileRingingOnlyAndStopsWhenTheCallEnds() {
        val cameras = app.getSystemService(CameraManager::class.java)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", characteristics)
        SettingsStore.setFlashSwitch(true)
        val call = addCall("10004")
        // Runs the first blink step.
        ShadowLooper.idleMainLooper()
        assertTrue(shadowOf(cameras).getTorchMode("0"))
        removeCall(call)
        // Two seconds let any pending blink step run, so the torch is checked after the last one.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertFalse(shadowOf(cameras).getTorchMode("0"))
    }
}
