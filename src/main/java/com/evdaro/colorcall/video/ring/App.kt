/*
 * Sets up the application's SDKs and owns an app-wide ViewModelStore. onCreate publishes the
 * instance through the companion and then, in the main process only, runs the light setup before
 * the full one, because the full one depends on SettingsStore being ready. The full setup waits
 * for policy agreement and runs to completion at most once.
 */
package com.evdaro.colorcall.video.ring

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.ads.sdk.AdManager
import com.ads.sdk.AnalyticsManager
import com.ads.sdk.AppInitializer
import com.ads.sdk.BaseViewModel
import com.ads.sdk.ProcessNameUtil
import com.ads.sdk.SettingsStore
import com.ads.sdk.initVideoSdk
import com.ads.sdk.XManager
import com.evdaro.colorcall.video.ring.utils.RingPlayer
import org.litepal.LitePal

class App : Application(), ViewModelStoreOwner {

    companion object {
        lateinit var application: App
        var isActive = false
    }

    private var initialized: Boolean = false

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }


    private val viewModelStoreLazy = lazy { ViewModelStore() }
    private val viewModelProviderLazy =
        lazy { ViewModelProvider(viewModelStore, ViewModelProvider.AndroidViewModelFactory.getInstance(this)) }

    fun getAppViewModelStore(): ViewModelStore = viewModelStoreLazy.value

    /**
     * The key keeps separate instances of the same type apart in the shared store.
     */
    fun <T : BaseViewModel> getViewModel(key: String, type: Class<T>): T =
        mAppViewModelProvider.get(key, type)

    val mAppViewModelProvider: ViewModelProvider
        get() = viewModelProviderLazy.value

    override val viewModelStore: ViewModelStore get() = getAppViewModelStore()

    override fun onCreate() {
        super.onCreate()
        application = this
        if(com.ak.StartupFilter.shouldSkipInit()) return
        // Any other process of the app skips SDK setup entirely.
        if (ProcessNameUtil.getProcessName() == "com.evdaro.colorcall.video.rainbow") {
            initLightComponents()
            initSdks()
        }
    }

    fun initSdks() {
        if (initialized) return
        // Returns without setting the flag, so a later call after agreement performs the setup.
        if (!SettingsStore.instance.isAgreePolicy()) return

        AppInitializer.initCrashReport(this)
        LitePal.initialize(this)
        initVideoSdk()
        AppInitializer.initServices(this)
        AnalyticsManager.initAll()
        AppInitializer.showAgreementDialog(this)
        AdManager.getInstance().init(application, false)
        XManager.init(this)
        AppInitializer.initAds(this)
        // Set only at the end, so an exception partway leaves it false and a retry starts again
        // from the top.
        initialized = true
    }

    fun initLightComponents() {
        AnalyticsManager.startAll()
        SettingsStore.instance.init(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        RingPlayer.instance.getPlayer().release()
    }
}
