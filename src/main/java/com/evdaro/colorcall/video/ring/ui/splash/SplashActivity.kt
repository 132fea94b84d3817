/*
 * Runs the start-up splash by building SplashSteps with this activity as its listener, which then
 * calls back into showPrivacy, initData and scheduleOpenMain in turn. scheduleOpenMain starts a
 * coroutine that waits three seconds and then leaves for the main screen. The job field holds that
 * pending coroutine, so a new schedule cancels the old one. The finishing flag lets only one path,
 * either the timer or the long-pause check in onResume, open the main screen.
 */
package com.evdaro.colorcall.video.ring.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.ads.sdk.ActivitySplashBinding
import com.ads.sdk.Analytics
import com.ads.sdk.BaseActivity
import com.ads.sdk.StatusBarHelper
import com.ads.sdk.PayManager
import com.ads.sdk.PrivacyAgreementView
import com.ads.sdk.UmengReporter
import com.evdaro.colorcall.video.ring.MainActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity(), SplashSteps.Listener {

    private lateinit var binding: ActivitySplashBinding
    private var splashSteps: SplashSteps? = null
    private var job: Job? = null
    private var finishing = false

    /**
     * Uptime of the last pause recorded after the move to main was scheduled; zero means none, so
     * onResume skips its check.
     */
    private var lastPausedAt = 0L

    /**
     * Back is ignored, so the user cannot leave the splash by pressing back.
     */
    override fun onBackPressed() {
        return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setImmersive(this)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        startSteps()
    }

    private fun startSteps() {
        val splashSteps = SplashSteps(this, this)
        this.splashSteps = splashSteps
        splashSteps.start()
    }

    /**
     * The work runs in a coroutine on lifecycleScope, and onDone, which advances SplashSteps, is
     * invoked only after the calls above return.
     */
    override fun initData(onDone: (() -> Unit)?) {
        lifecycleScope.launch {
            Analytics.logEvent("k_app_start", "a_start")
            Analytics.logEvent("page_spl", "sh")
            UmengReporter.sendReport("n_in_spa")
            PayManager.loadLatestOrder()
            onDone?.invoke()
        }
    }

    /**
     * Agree passes true to the callback before removing the panel. Disagree removes the panel and
     * finishes, so the callback never runs and no later step starts.
     */
    override fun showPrivacy(callback: ((Boolean) -> Unit)?) {
        var privacy = PrivacyAgreementView(this)
        privacy.setActivity(this)
        privacy.setUserAgreeClick {
            callback?.invoke(true)
            binding.adContainer.removeView(privacy)
        }
        privacy.setUserDisAgreeClick {
            binding.adContainer.removeView(privacy)
            finish()
        }
        // With width MATCH_CONSTRAINT and all four edges tied to the parent, the panel spans the
        // container's width and is centred vertically at its own height.
        binding.adContainer.addView(privacy, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

    override fun scheduleOpenMain() {
        goToMainAfter(3000)
    }

    private fun goToMainAfter(delayMillis: Long) {
        replaceJob(lifecycleScope.launch {
            delay(delayMillis)
            goToMain()
        })
    }

    /**
     * Cancelling the previous job first means only the most recently scheduled delay can reach
     * goToMain.
     */
    private fun replaceJob(newJob: Job) {
        job?.cancel()
        job = newJob
    }

    /**
     * Only the first caller gets past the finishing flag. When the intent carries from = "main",
     * the activity only finishes and does not start MainActivity.
     */
    private fun goToMain() {
        if (finishing) return
        finishing = true
        if ("main" != intent.getStringExtra("from")) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Recorded only once the move to main is scheduled, so leaving the consent panel or the
        // start-up loads for a while never skips them.
        if (job != null) lastPausedAt = SystemClock.uptimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // For example, a pause at uptime 10000 and a resume at 16000 gives 6000, which is over
        // 5000, so main opens at once without waiting for the timer. A gap of exactly 5000 does
        // not trigger it.
        if (lastPausedAt != 0L) {
            val duration = SystemClock.uptimeMillis() - lastPausedAt
            if (duration > 5000) {
                goToMain()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
