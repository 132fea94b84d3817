package com.ads.sdk;

import android.content.Context;

import com.milavia.ad.sdk.FunNativeAd;
import com.milavia.mango.video.ad.AdManager;
import com.milavia.mango.video.ad.SimpleAdInteractionListener;
import com.milavia.mango.video.sdk.VideoSdk;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * The card over a video of an "open ad" item when it is ready to start: the start ad of the slot
 * sid_video_end for the configured seconds. With no ad ready nothing shows.
 */
public class ExtraView extends ControlComponentLayout {
    private boolean mNeeded;

    public ExtraView(Context context) {
        super(context);
        // Hidden until an ad is bound.
        setVisibility(GONE);
    }

    public void setNeeded(boolean needed) {
        mNeeded = needed;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Acts only on the prepared state of a card marked needed; every other state leaves the
        // card as it is.
        if (playState != VideoView.STATE_PREPARED || !mNeeded) {
            return;
        }
        FunNativeAd ad = AdManager.get(VideoSdk.getInstance().getSid("sid_video_end")).getNativeAd(getContext());
        if (ad == null) {
            return;
        }
        NativeAdView adView = new NativeAdView(getContext());
        addView(adView);
        adView.bindAd(ad, new SimpleAdInteractionListener());
        setVisibility(VISIBLE);
        // Hides after the configured seconds, e.g. 5 gives 5000 ms, and drops the ad view.
        postDelayed(() -> {
            removeAllViews();
            setVisibility(GONE);
        }, SpHelper.getVideoStartOrEndAdDuration() * 1000L);
    }
}
