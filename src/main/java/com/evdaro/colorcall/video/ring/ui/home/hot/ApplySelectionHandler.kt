package com.evdaro.colorcall.video.ring.ui.home.hot

import kotlinx.coroutines.Dispatchers

import android.content.Context
import com.ads.sdk.AppScope
import com.ads.sdk.RingtoneUtils
import com.ads.sdk.WallpaperVideoRecorder
import kotlinx.coroutines.launch
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import com.evdaro.colorcall.wallpaper.VideoWallPaperService

class ApplySelectionHandler(
    private val setType: VideoPlayFragment.SetType,
    private val fragment: VideoPlayFragment,
    private val ringId: String,
    private val item: VideoItem,
    private val context: Context,
    private val videoPath: String
) : (String) -> Unit {
    /**
     * For call show, the UI work is posted to the main thread while the ringtone or contact path
     * is written without waiting for it.
     */
    override fun invoke(path: String) {
        when (setType) {
            VideoPlayFragment.SetType.TYPE_CALL_SHOW -> {
                fragment.activity?.runOnUiThread {
                    fragment.dismissLoading()
                    fragment.showCallShowSuccess(item)
                }
                val contact = getRingContactOf(fragment)
                // The default contact sets the global ringtone and marks the item recent off the
                // main thread; any other contact only stores its own path.
                if (contact.isDefaultContact) {
                    RingtoneUtils.setCurrentRingtone(ringId, path)
                    AppScope.launch(Dispatchers.IO) {
                        item.onlyRecent()
                    }
                } else {
                    fragment.updateRingPath(ringId, path)
                }
            }

            VideoPlayFragment.SetType.TYPE_WALL_PAPER -> {
                VideoPlayFragment.recordWallpaperSet(item)

                // Liveness is read before setWallpaper, so the record reflects whether a live
                // wallpaper was already running.
                val isActive = VideoWallPaperService.isLiveWallpaperActive(context)
                if (isActive) {
                    WallpaperVideoRecorder.record(item.itemId)
                }

                VideoWallPaperService.setWallpaper(
                    fragment.requireContext(),
                    videoPath, true,
                    fragment.getWallpaperLauncher()
                )

                // The check is repeated on the UI thread because setWallpaper may open the system
                // picker; success shows only if it took effect.
                fragment.activity?.runOnUiThread {
                    fragment.dismissLoading()
                    // 回到界面时重新检查动态壁纸是否已生效
                    if (VideoWallPaperService.isLiveWallpaperActive(context)) {
                        fragment.showWallpaperSuccess(item)
                    }
                }
            }

            else -> {}
        }
    }
}
