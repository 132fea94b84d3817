package com.ads.sdk;

import android.content.Context;
import android.util.AttributeSet;

import java.io.File;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * A page's video view in the tiny-video pager (DKPlayer's VideoView over Android's MediaPlayer).
 * With the cache on, a streamed video is also saved to the cache folder and later plays read that
 * file. In auto-resume mode onPause hands the view back to playing: it resumes a paused video and
 * starts one that was not started yet.
 */
public class BaseTinyVideoView extends VideoView {
    private boolean mCacheEnabled;
    private boolean mAutoResume;

    public BaseTinyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupOptions();
    }

    /** Applies the view's options once it is built: pages fill the screen. */
    public void setupOptions() {
        setScreenScaleType(SCREEN_SCALE_CENTER_CROP);
    }

    public void setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
    }

    public void setAutoResume(boolean autoResume) {
        mAutoResume = autoResume;
    }

    @Override
    public void setUrl(String url) {
        File cached = new File(getContext().getCacheDir(), "tiny/" + Math.abs(url.hashCode()) + ".mp4");
        if (!mCacheEnabled || url.startsWith("/")) {
            super.setUrl(url);
        } else if (cached.isFile()) {
            super.setUrl(cached.getPath());
        } else {
            super.setUrl(url);
            File part = new File(cached.getPath() + ".part");
            //noinspection ResultOfMethodCallIgnored
            part.getParentFile().mkdirs();
            HttpDownloader.downloadFile(url, part.getPath(), ok -> {
                if (ok) {
                    //noinspection ResultOfMethodCallIgnored
                    part.renameTo(cached);
                }
            });
        }
    }

    public void stopPlayback() {
        pause();
    }

    public void resumePlayback() {
        resume();
    }

    /** Puts the view and its controls back to idle. */
    public void resetState() {
        setPlayState(STATE_IDLE);
    }

    public void unbindListeners() {
        clearOnStateChangeListeners();
    }

    /** Releases the player under the view. */
    public void releasePlayer() {
        super.release();
    }

    public void onPause() {
        if (mAutoResume) {
            start();
        }
    }

    public void destroy() {
        release();
    }
}
