/*
 * Image view that acts as a player control component showing a cover picture, made visible or gone
 * from onPlayStateChanged. The screen width in pixels is read once at construction. setCover loads
 * the picture with a placeholder at that width and a 16:9 height. The attach, progress, lock and
 * visibility callbacks do nothing.
 */
package com.ads.sdk;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.evdaro.colorcall.video.rainbow.R;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 封面显示图片
 */
public class CoverImageView extends ImageView implements IControlComponent {
    /**
     * Screen width from the display metrics, not the view's laid-out width.
     */
    public int viewWidth;

    public CoverImageView(Context context) {
        super(context);
        initWidth(context);
    }

    public final void initWidth(Context context) {
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public void onVisibilityChanged(boolean visible, Animation animation) {

    }

    @Override
    public void onLockStateChanged(boolean locked) {
    }

    @Override
    public void onPlayerStateChanged(int state) {

    }

    @Override
    public void onPlayStateChanged(int state) {
        // Idle and preparing show the cover; every other state hides it with GONE, which frees its
        // layout space.
        if (state == VideoView.STATE_IDLE || state == VideoView.STATE_PREPARING) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    public void setCover(String url) {
        // Height is width * 9 / 16 with integer division: a 1080-pixel-wide screen gives 9720 / 16
        // = 607.5, truncated to 607.
        ImageLoader.load(CoverImageView.this, url, R.drawable.video_bg_placeholder, viewWidth, viewWidth * 9 / 16);
    }
}
