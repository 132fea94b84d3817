package com.ads.sdk

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper
import com.evdaro.colorcall.video.ring.App

/**
 * Blinks the camera torch: fast every 150 ms, slow every 500 ms. A preview blinks a few times and
 * stops by itself; while ringing it goes on until stopFlash.
 */
object FlashLightManager {
    private val handler = Handler(Looper.getMainLooper())
    private var torchOn = false
    private var blinksLeft = -1

    private val cameraManager get() = App.application.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    /**
     * The first camera with a flash; null when there is none or the query throws.
     */
    private fun torchCameraId(): String? = try {
        cameraManager.cameraIdList.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
        }
    } catch (e: Exception) {
        null
    }

    fun startFlash(preview: Boolean, fast: Boolean) {
        // Cancels any running loop first, so only one loop ever drives the torch.
        stopFlash()
        val id = torchCameraId() ?: return
        val interval = if (fast) 150L else 500L
        // 6 toggles make three flashes in a preview; -1 never reaches 0, so ringing blinks on.
        blinksLeft = if (preview) 6 else -1
        handler.post(object : Runnable {
            override fun run() {
                // Count spent: switch off and post nothing more.
                if (blinksLeft == 0) {
                    setTorch(id, false)
                    return
                }
                if (blinksLeft > 0) blinksLeft--
                setTorch(id, !torchOn)
                handler.postDelayed(this, interval)
            }
        })
    }

    fun stopFlash() {
        handler.removeCallbacksAndMessages(null)
        // Switches off only a torch this object last turned on.
        torchCameraId()?.let { if (torchOn) setTorch(it, false) }
    }

    private fun setTorch(id: String, on: Boolean) {
        try {
            cameraManager.setTorchMode(id, on)
            torchOn = on
        } catch (e: Exception) {
            Logger.e("FlashLightManager", "torch", e)
        }
    }
}
