package com.ads.sdk;

import android.content.Context;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * The app's video view (DKPlayer's VideoView over Android's MediaPlayer). The play states are
 * VideoView's: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, -1 error.
 */
public class VideoPlayer extends VideoView {

    /** Listens to the play state and the player state (normal, full screen) of the view. */
    public interface StateListener extends BaseVideoView.OnStateChangeListener {
    }

    public VideoPlayer(Context context) {
        super(context);
    }

    public String getUrl() {
        // The url last set on the view.
        return mUrl;
    }

    public void play() {
        start();
    }
}
