package com.milavia.mango.video.tiny;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ads.sdk.ToastUtils;
import com.evdaro.colorcall.video.rainbow.R;
import com.evdaro.colorcall.wallpaper.VideoWallPaperService;

/** Sets a downloaded video as the app's live wallpaper (VideoWallPaperService). */
public final class VideoWallpaper {
    private VideoWallpaper() {
    }

    /**
     * When the app's live wallpaper is already active it plays the video at once; otherwise the
     * system's live-wallpaper screen opens for it, with its result going to the fragment under
     * requestCode.
     */
    public static void applyWallpaper(Fragment fragment, String path, int requestCode) {
        Context context = fragment.requireContext();
        // When the wallpaper is already running, the video is swapped in place and no system
        // screen opens.
        if (VideoWallPaperService.isLiveWallpaperActive(context)) {
            VideoWallPaperService.notifyVideoChanged(context, path);
            ToastUtils.show(R.string.wallpaper_set_success);
            return;
        }
        // The path is stored before the system screen opens. The outcome arrives later, through
        // the fragment's result.
        VideoWallPaperService.saveVideoPath(context, path);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                .putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(context, VideoWallPaperService.class));
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.set_wallpaper_failed);
        }
    }
}
