package com.ads.sdk

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import com.evdaro.colorcall.video.ring.App

/**
 * While the phone rings: vibrates, and blinks the flash when the flash switch is on. Both stop on
 * reset, when the call is answered or removed.
 */
object VibrationController {
    private val vibrator get() = App.application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    fun updateState(answered: Boolean, fast: Boolean) {
        if (answered) {
            // An answered call stops both vibration and flash instead of starting them.
            reset()
            return
        }
        // Wait 0 ms, vibrate 800 ms, pause 800 ms. Repeat index 0 loops this until reset cancels
        // it.
        vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 800, 800), 0))
        if (SettingsStore.isFlashSwitch()) FlashLightManager.startFlash(false, fast)
    }

    fun reset() {
        vibrator.cancel()
        FlashLightManager.stopFlash()
    }
}
