/*
 * Plays a user-chosen video file as the live wallpaper, or sets a still image as the wallpaper.
 * The video path lives in default shared preferences under "action_video_path". setWallpaper
 * either saves the path and launches the system live-wallpaper chooser, or, when this service is
 * already the live wallpaper, saves it and broadcasts a set-path code. Each VideoEngine registers
 * a receiver for that broadcast in onCreate and unregisters it in onDestroy. It creates its
 * MediaPlayer when the surface is created and releases it when the surface is destroyed. Playback
 * starts once preparation completes and the wallpaper is visible, while completion, errors and
 * empty paths clear the wallpaper.
 */
package com.evdaro.colorcall.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import com.evdaro.colorcall.video.rainbow.R;

import java.io.IOException;

public class VideoWallPaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the path stored by saveVideoPath, or null when none has been saved.
     */
    public final String getVideoPath() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString("action_video_path", null);
    }

    /**
     * The path is saved before the broadcast because the receiver reads it from preferences, not
     * from the intent. The intent is limited to this package and carries code 257 under
     * "broadcast_set_video_param".
     */
    public static void notifyVideoChanged(Context context, String path) {
        saveVideoPath(context, path);
        Intent intent = new Intent();
        intent.setAction("action");
        intent.setPackage(context.getPackageName());
        intent.putExtra("broadcast_set_video_param", BROADCAST_SET_VIDEO_PATH);
        context.sendBroadcast(intent);
    }

    /**
     * Resets the wallpaper to the system default; an IOException is only logged.
     */
    public static void clearWallpaper(Context context) {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            wallpaperManager.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes matched by videoReceiver; notifyVideoChanged sends 257.
     */
    private static final int BROADCAST_SET_VIDEO_PATH = 257;

    private static final int BROADCAST_MUTE_VIDEO = 258;

    private static final int BROADCAST_UNMUTE_VIDEO = 259;

    public class VideoEngine extends Engine implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        /**
         * Created in onSurfaceCreated, then released and set to null in onSurfaceDestroyed.
         */
        public MediaPlayer player;

        public boolean looping;

        public boolean volumeOn;

        /**
         * True only between onPrepared and the next reset or release, so start and pause are never
         * called on an unprepared player.
         */
        public boolean prepared = false;

        /**
         * When the preferences hold no "loop" or "volume" keys, the video loops and plays muted.
         */
        public VideoEngine() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(VideoWallPaperService.this);
            looping = sharedPreferences.getBoolean("loop", true);
            volumeOn = sharedPreferences.getBoolean("volume", false);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action");
            // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, matching
            // setPackage in notifyVideoChanged.
            ContextCompat.registerReceiver(VideoWallPaperService.this, videoReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Before preparation finishes, visibility changes are ignored; onPrepared then starts
            // playback only if the wallpaper is visible.
            if (prepared) {
                if (visible) {
                    player.start();
                } else {
                    player.pause();
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            player = new MediaPlayer();
            prepareVideo(getVideoPath());
        }

        /**
         * An empty or null path clears the wallpaper and plays nothing.
         */
        public final void prepareVideo(String videoPath) {
            if (TextUtils.isEmpty(videoPath)) {
                clearWallpaper(getApplicationContext());
                return;
            }
            // The player is null before a surface exists or after it is destroyed; a path
            // broadcast then does nothing, and onSurfaceCreated reads the saved path later.
            if (player != null) {
                // reset returns the player to the idle state so it can take a new data source,
                // which lets a broadcast switch videos on a player that is already playing.
                player.reset();
                prepared = false;
                try {
                    player.setOnPreparedListener(this);
                    player.setOnCompletionListener(this);
                    player.setOnErrorListener(this);
                    player.setLooping(looping);
                    player.setSurface(getSurfaceHolder().getSurface());
                    applyVolume();
                    player.setDataSource(videoPath);
                    // Returns at once; onPrepared is called when the player is ready.
                    player.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A missing or unreadable file is treated like a playback error.
                    clearWallpaper(getApplicationContext());
                }
            }
        }

        public final void applyVolume() {
            if (player != null) {
                // For example, volumeOn true sets both channels to 1.0 (full), and false sets them
                // to 0 (silent).
                float volume = volumeOn ? 1 : 0;
                player.setVolume(volume, volume);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Player is null when no surface was created; it is set to null afterwards so later calls
            // take the null branch.
            if (player == null) {
                return;
            }
            // stop is called only while playing; release then frees the player in any state.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
            prepared = false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            prepared = true;
            if (isVisible()) {
                mp.start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            VideoWallPaperService.clearWallpaper(getApplicationContext());
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            VideoWallPaperService.clearWallpaper(getApplicationContext());
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate.
            unregisterReceiver(videoReceiver);
        }

        public BroadcastReceiver videoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields -1, which matches no case and is ignored.
                int code = intent.getIntExtra("broadcast_set_video_param", -1);
                switch (code) {
                    case BROADCAST_SET_VIDEO_PATH:
                        prepareVideo(getVideoPath());
                        break;
                    case BROADCAST_UNMUTE_VIDEO:
                        volumeOn = true;
                        applyVolume();
                        break;
                    case BROADCAST_MUTE_VIDEO:
                        volumeOn = false;
                        applyVolume();
                        break;
                }
            }
        };
    }

    /**
     * getWallpaperInfo returns null for a static image wallpaper, so this is true only when a live
     * wallpaper from the given package is active.
     */
    public static boolean isWallpaperPackage(Context context, String packageName) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        return info != null && info.getPackageName().equals(packageName);
    }

    /**
     * Compares the service class name, so this is true only when this service is the current live
     * wallpaper.
     */
    public static boolean isLiveWallpaperActive(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && VideoWallPaperService.class.getName().equals(info.getServiceName());
    }

    public static void setWallpaper(Context context, String path, boolean isVideo,
                                    ActivityResultLauncher<Intent> callback) {
        if (isVideo) { // set video wallpaper
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            if (info != null && VideoWallPaperService.class.getName().equals(info.getServiceName())) { // target video wall paper is already set
                notifyVideoChanged(context, path);
            } else { // target video wall paper is not set
                try {
                    // The path is saved first so that an engine created after the user confirms
                    // reads it in onSurfaceCreated.
                    saveVideoPath(context, path);
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(context, VideoWallPaperService.class));
                    // The caller's launcher receives the chooser result; any exception while
                    // launching shows the failure toast instead.
                    callback.launch(intent);
                } catch (Exception e) {
                    Toast.makeText(context, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else { // set image wallpaper
            // decodeFile yields null when the file can't be decoded; that fails like a write error.
            Bitmap wallpaperBitmap = BitmapFactory.decodeFile(path);
            WallpaperManager manager = WallpaperManager.getInstance(context);
            try {
                if (wallpaperBitmap == null) {
                    throw new IOException("cannot decode " + path);
                }
                manager.setBitmap(wallpaperBitmap);
            } catch (IOException e) {
                // set image wallpaper failed
                Toast.makeText(context, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so getVideoPath
     * sees the new value immediately.
     */
    public static void saveVideoPath(Context context, String videoPath) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("action_video_path", videoPath);
        editor.apply();
    }
}
