package com.ads.sdk

import android.content.Context
import xyz.doikki.videoplayer.player.VideoViewConfig
import xyz.doikki.videoplayer.player.VideoViewManager

/** Settings of the video part's player handling, made by ConfigBuilder and given to BackPressManager.init. */
class PlayerConfig(val context: Context?, val debug: Boolean)

class ConfigBuilder private constructor() {
    private var context: Context? = null
    private var debug = false

    fun setContext(context: Context?) = apply { this.context = context }
    fun setDebug(debug: Boolean) = apply { this.debug = debug }
    fun build() = PlayerConfig(context, debug)

    companion object {
        @JvmStatic
        fun create() = ConfigBuilder()
    }
}

/**
 * Keeps the player settings that the video screens read, and the players shared by tag (DKPlayer's
 * VideoViewManager): a back press goes to the tagged player first, to leave its full screen.
 */
object BackPressManager {
    var config: PlayerConfig? = null
        private set

    @JvmStatic
    fun init(config: PlayerConfig) {
        this.config = config
        VideoViewManager.setConfig(VideoViewConfig.newBuilder().setLogEnabled(config.debug).build())
    }

    @JvmStatic
    fun add(player: VideoPlayer, tag: String) = VideoViewManager.instance().add(player, tag)

    @JvmStatic
    fun get(tag: String): VideoPlayer? = VideoViewManager.instance().get(tag) as VideoPlayer?

    /** True when the tagged player took the back press (it left full screen). */
    @JvmStatic
    fun handleBack(tag: String): Boolean = VideoViewManager.instance().onBackPress(tag)

    /** Releases the tagged player and forgets it. */
    @JvmStatic
    fun unregister(tag: String) = VideoViewManager.instance().releaseByTag(tag)
}
