package com.ads.sdk;

import android.content.Context;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * DKPlayer's gesture view (brightness, volume and seek slides in full screen); after a failed play a
 * tap on the video asks the listener to retry.
 */
public class GestureView extends xyz.doikki.videocontroller.component.GestureView {

    /** Told when the user taps a video that failed to play. */
    public interface Listener {
        void onRetryClick();
    }

    private Listener mListener;

    public GestureView(Context context) {
        super(context);
    }

    public GestureView setListener(Listener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // Without a listener an error leaves visibility as the parent set it.
        boolean failed = playState == VideoView.STATE_ERROR && mListener != null;
        if (failed) {
            setVisibility(VISIBLE);
        }
        // Every other state clears the handler and clickability, so taps retry only after an
        // error.
        setOnClickListener(failed ? v -> mListener.onRetryClick() : null);
        setClickable(failed);
    }
}
