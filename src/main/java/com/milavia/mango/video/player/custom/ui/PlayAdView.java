package com.milavia.mango.video.player.custom.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ads.sdk.ControlComponentLayout;
import com.ads.sdk.DisplayUtil;
import com.ads.sdk.GestureView;
import com.ads.sdk.NativeAdView;
import com.ads.sdk.SpHelper;
import com.evdaro.colorcall.video.rainbow.R;
import com.milavia.ad.sdk.FunNativeAd;
import com.milavia.mango.video.ad.AdManager;
import com.milavia.mango.video.ad.SimpleAdInteractionListener;
import com.milavia.mango.video.sdk.VideoSdk;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Over the list player: while the video plays, an ad of the slot sid_video_playing after every
 * configured interval (when ads are on and one is ready); at the end of the video, "replay" and
 * "next" buttons.
 */
public class PlayAdView extends ControlComponentLayout {

    /** Replay (onRetryClick) or go on to the next related video (onSkip). */
    public interface Listener extends GestureView.Listener {
        void onSkip();
    }

    private Listener mListener;
    private final LinearLayout mEndBar;
    private NativeAdView mAdView;
    /**
     * One Runnable instance, so removeCallbacks cancels exactly what postDelayed queued.
     */
    private final Runnable mShowAd = this::showAd;

    public PlayAdView(Context context) {
        super(context);
        mEndBar = new LinearLayout(context);
        mEndBar.setGravity(Gravity.CENTER);
        mEndBar.setVisibility(GONE);
        addButton(R.string.video_replay, v -> mListener.onRetryClick());
        addButton(R.string.video_next, v -> mListener.onSkip());
        addView(mEndBar, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void addButton(int text, OnClickListener onClick) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        int padding = DisplayUtil.dpToPx(12);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(v -> {
            // The buttons do nothing until setListener has been called.
            if (mListener != null) {
                onClick.onClick(v);
            }
        });
        mEndBar.addView(button);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Stops the ad cycle and takes a shown ad away. */
    public void pause() {
        removeCallbacks(mShowAd);
        if (mAdView != null) {
            removeView(mAdView);
            mAdView = null;
        }
    }

    private void showAd() {
        // With no ad ready nothing is shown, and nothing is tried again until the next
        // STATE_PLAYING.
        FunNativeAd ad = AdManager.get(VideoSdk.getInstance().getSid("sid_video_playing")).getNativeAd(getContext());
        // At most one ad is shown at a time. pause() clears mAdView, which lets a later ad show.
        if (ad != null && mAdView == null) {
            mAdView = new NativeAdView(getContext());
            addView(mAdView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            mAdView.bindAd(ad, new SimpleAdInteractionListener());
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        mEndBar.setVisibility(playState == VideoView.STATE_PLAYBACK_COMPLETED ? VISIBLE : GONE);
        // Every STATE_PLAYING restarts the wait. Example: an interval of 30 shows the ad 30 s
        // after playback starts or resumes. The 1000L keeps the multiplication in long.
        if (playState == VideoView.STATE_PLAYING) {
            int seconds = SpHelper.getVideoPlayingAdInterval();
            if (SpHelper.isAdEnabled() && seconds > 0) {
                removeCallbacks(mShowAd);
                postDelayed(mShowAd, seconds * 1000L);
            }
        } else if (playState != VideoView.STATE_BUFFERING && playState != VideoView.STATE_BUFFERED) {
            pause();
        }
    }
}
