package com.evdaro.colorcall.video.ring

import android.app.Application
import android.content.Context
import androidx.lifecycle.j
import com.ads.sdk.AdManager
import com.ads.sdk.AnalyticsManager
import com.ads.sdk.AppInitializer
import com.ads.sdk.AppViewModelStore
import com.ads.sdk.AppViewModelStoreOwner
import com.ads.sdk.BaseViewModel2
import com.ads.sdk.ProcessNameUtil
import com.ads.sdk.SettingsStore
import com.ads.sdk.VideoSdkHelper
import com.ads.sdk.XManager
import com.evdaro.colorcall.video.ring.utils.AppManager
import org.litepal.LitePal

class App : Application(), AppViewModelStoreOwner {

    companion object {
        lateinit var application: App
        var isActive = false
    }

    private var initialized: Boolean = false

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }


    private val viewModelStoreLazy = lazy { AppViewModelStore() }
    /**
     * Built lazily on the shared app-wide store, so view models fetched by key live as long as the
     * process.
     */
    private val viewModelProviderLazy =
        lazy { j(getViewModelStore(), j.a.c(this)) }

    fun getAppViewModelStore(): AppViewModelStore = viewModelStoreLazy.value

    fun <T : BaseViewModel2> getViewModel(key: String, type: Class<T>): T =
        mAppViewModelProvider.b(key, type) as T

    val mAppViewModelProvider: j
        get() = viewModelProviderLazy.value

    override fun getViewModelStore(): AppViewModelStore = getAppViewModelStore()

    override fun onCreate() {
        super.onCreate()
        application = this
        // Stops all further setup when this check says so, though the static application reference
        // is already set.
        if(com.ak.StartupFilter.shouldSkipInit()) return
        // Heavy setup runs only in the process with this name, so other processes of the app skip
        // the SDKs.
        if (ProcessNameUtil.getProcessName2() == "com.evdaro.colorcall.video.rainbow") {
            initLightComponents()
            initSdks()
        }
    }

    /**
     * Runs once and only after the user agrees to the policy, so it can be called again once
     * consent is given; initialized is set last, so a failing step lets a later call retry
     * everything.
     */
    fun initSdks() {
        if (initialized) return
        if (!SettingsStore.instance.isUserAgreePolicy()) return

        AppInitializer.initCrashReport(this)
        LitePal.initialize(this)
        VideoSdkHelper.initVideoSdk(this)
        AppInitializer.initServices(this)
        AnalyticsManager.initAll()
        AppInitializer.showAgreementDialog(this)
        // The static application is passed, which onCreate has already set to this.
        AdManager.getInstance().init(application, false)
        XManager.init(this)
        AppInitializer.initAds(this)
        initialized = true
    }

    fun initLightComponents() {
        AnalyticsManager.startAll()
        SettingsStore.instance.init(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        AppManager.instance.getManager().release()
    }
}
