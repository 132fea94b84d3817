package com.ads.sdk;

import android.content.Context;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.controller.IControlComponent;

/** The list player's controller: DKPlayer's standard controller with the video part's extra card. */
public class VideoController extends StandardVideoController {
    public VideoController(Context context) {
        super(context);
    }

    /** Whether the next video is an "open ad" item, which shows the extra card before it starts. */
    public void setStartExtraNeed(boolean need) {
        // mControlComponents holds the components added to this controller. Only the ExtraView
        // ones take the flag.
        for (IControlComponent component : mControlComponents.keySet()) {
            if (component instanceof ExtraView) {
                ((ExtraView) component).setNeeded(need);
            }
        }
    }

    /** Brings the progress back after setPlayState/setPlayerState from a player that moved here playing. */
    public void restoreState() {
        // Progress restarts only if the moved player is playing. A paused one keeps the position
        // it shows.
        if (mControlWrapper != null && mControlWrapper.isPlaying()) {
            startProgress();
        }
    }
}
