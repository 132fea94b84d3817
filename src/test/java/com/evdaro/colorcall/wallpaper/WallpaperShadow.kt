package com.evdaro.colorcall.wallpaper

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.service.wallpaper.WallpaperService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The current wallpaper, for tests: Robolectric's own WallpaperManager shadow names a class that
 * SDK 35 lacks. A live wallpaper is set as the system's picker would ([pick]), a still one by
 * setBitmap; clear removes either.
 */
@Implements(WallpaperManager::class)
class WallpaperShadow {
    companion object {
        /**
         * Kept in the companion, this state is shared by every WallpaperManager and carries over
         * between tests until reset() clears it.
         */
        var info: WallpaperInfo? = null
        var bitmap: Bitmap? = null

        /** The user picks the live wallpaper [service] in the system's picker. */
        fun pick(context: Context, service: ComponentName) {
            val intent = Intent(WallpaperService.SERVICE_INTERFACE).setComponent(service)
            // GET_META_DATA is needed because WallpaperInfo reads the service's wallpaper
            // meta-data; single() fails unless exactly one service matches.
            info = WallpaperInfo(context, context.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA).single())
            // A live and a still wallpaper exclude each other: picking one clears the other.
            bitmap = null
        }

        fun reset() {
            info = null
            bitmap = null
        }
    }

    @Implementation
    protected fun getWallpaperInfo(): WallpaperInfo? = info

    @Implementation
    protected fun setBitmap(image: Bitmap?) {
        bitmap = image
        info = null
    }

    @Implementation
    protected fun clear() = reset()
}
