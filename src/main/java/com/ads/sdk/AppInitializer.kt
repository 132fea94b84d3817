package com.ads.sdk

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.evdaro.colorcall.video.rainbow.R

/**
 * The SDK steps of App.initSdks, run once the user has agreed to the privacy policy.
 */
object AppInitializer {
    /** No crash-report SDK is linked: crashes stay with the platform's own handler. */
    fun initCrashReport(app: Application) {
        Logger.d("AppInitializer", "crash report: platform default")
    }

    /**
     * The pay module (VIP cache, pay server, push). The agreement links open in the browser; "main"
     * is the app's launcher screen.
     */
    fun initServices(app: Application) {
        PayManager.init(
            app,
            PayConfig(
                umengAppKey = app.getString(R.string.umeng_app_key),
                umengSecret = app.getString(R.string.umeng_message_secret),
                contact = app.getString(R.string.pay_contact),
                versionName = app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
            ),
            reportCallback = { event, source, label, step ->
                Analytics.logEvent(event, mapOf("source" to source, "label" to label, "step" to step))
            },
            agreementClick = { openPage(app, "https://pages.example/legal/agreement.html") },
            privacyClick = { openPage(app, "https://pages.example/legal/policy.html") },
            openMainCallback = {
                app.packageManager.getLaunchIntentForPackage(app.packageName)
                    ?.let { app.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
            },
            agreementRequired = true,
            openRenewalCallback = { openPage(app, "https://pages.example/legal/renewal.html") }
        )
    }

    private fun openPage(context: Context, url: String) {
        runCatching {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** The agreement is asked on the splash screen before this point, so nothing is left to show. */
    fun showAgreementDialog(app: Application) {
    }

    /** Ads are off in this build (XManager.isReportEnabled), so no ad slot is loaded. */
    fun initAds(app: Application) {
        if (XManager.isReportEnabled()) XManager.batchShow()
    }

    /** A plain notification of the app (ContextNotification's), on the app's own channel. */
    fun createNotification(context: Context): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(NOTIFICATION_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.app_name))
            .build()
    }

    private const val NOTIFICATION_CHANNEL = "app"
}
