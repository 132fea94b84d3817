package com.ads.sdk

import android.content.Context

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

/** Keeps the player settings that the video screens read. */
object BackPressManager {
    var config: PlayerConfig? = null
        private set

    @JvmStatic
    fun init(config: PlayerConfig) {
        this.config = config
    }
}
