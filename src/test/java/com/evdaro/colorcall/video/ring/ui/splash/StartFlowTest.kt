package com.evdaro.colorcall.video.ring.ui.splash

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.ads.sdk.SettingsStore
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * The first run as Android starts it from the launcher: consent, then main. Each screen reached is
 * saved as target/screens/<n>-<name>.png and its visible texts are printed (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartFlowTest {

    /**
     * A class rule gives every test in this class one shared server, started before the first test
     * and stopped after the last.
     */
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    /** The home page plays its feed at once. */
    @Before
    fun playableMedia() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }

    @Test
    fun firstRunAgreesAndOpensMain() {
        // A fresh install has no agreement stored, so the launcher activity has to show the
        // consent screen.
        val splash = launchFromLauncher()
        assertTrue(splash is SplashActivity)
        show("1-consent", splash)
        // Back is ignored on the splash
        (splash as SplashActivity).onBackPressed()
        assertFalse(splash.isFinishing)

        splash.findViewById<View>(R.id.btn_agree).performClick()
        assertTrue(SettingsStore.isAgreePolicy())
        // Main is not started from inside the click but after a server round trip, so the looper
        // is driven until the start is recorded.
        val next = waitForStartedActivity(splash)
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // Robolectric only records a started intent, so main is built here from that same intent.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        show("2-main", main)
        // Home and Mine are the tabs the first commit's flags leave
        assertTrue(main.findViewById<View>(R.id.tab_home).isVisible)
        assertTrue(main.findViewById<View>(R.id.tab_mine).isVisible)
        assertFalse(main.findViewById<View>(R.id.tab_ring).isVisible)
        main.findViewById<View>(R.id.tab_mine).performClick()
        idle()
        show("3-mine", main)
        assertTrue(main.findViewById<View>(R.id.tab_mine).isSelected)
    }

    @Test
    fun disagreeClosesTheSplashAndInitialisesNothing() {
        val splash = launchFromLauncher()
        splash.findViewById<View>(R.id.btn_disagree).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(SettingsStore.isAgreePolicy())
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun laterRunsSkipTheAgreement() {
        // Agreement is stored and the SDKs started as an earlier run leaves them, so this launch
        // behaves as a second one.
        SettingsStore.setAgreePolicy()
        App.application.initSdks()
        val splash = launchFromLauncher()
        // With agreement stored, the consent layout is never inflated and the button is absent
        // rather than hidden.
        assertNull(splash.findViewById<View>(R.id.btn_agree))
        assertEquals(MainActivity::class.java.name, waitForStartedActivity(splash).component?.className)
    }

    /** The activity the manifest names for MAIN/LAUNCHER, started with the launcher's intent. */
    private fun launchFromLauncher(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single() fails the test unless the manifest names exactly one launcher activity.
        val info = app.packageManager.queryIntentActivities(intent, 0).single().activityInfo
        intent.setClassName(app, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<Activity>
        // setup() runs create, start and resume; idling then drains posted work so the window has
        // a size before a screenshot.
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** Runs the main looper until the activity starts another one (the order load goes to the server). */
    private fun waitForStartedActivity(activity: Activity): Intent {
        // Each round moves looper time on by 500 ms and waits 20 ms of real time so the server
        // thread can answer: at most 50 s of looper time and about 2 s of sleep.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            // nextStartedActivity removes the intent it returns, so it is handed back as soon as
            // it is seen.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        error("no activity started")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Saves a screenshot of the activity's window under target/screens and prints its visible texts. */
    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        // createBitmap throws on a zero width or height, so this needs a laid-out window.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("== $name (${file.path}): ${texts.joinToString(" | ")}")
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
