package com.ads.sdk;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * 封面显示图片
 */
public class CoverImageView extends ImageView implements PlayerView {
    public int viewWidth;

    public CoverImageView(Context context) {
        super(context);
        initWidth(context);
    }

    public final void initWidth(Context context) {
        // Width is the full screen width in pixels, read once at construction.
        viewWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setListener(PlayerEvent event) {
    }

    @Override
    public void setControlsVisible(boolean visible, Animation animation) {

    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
    }

    @Override
    public void onPlayerStateChanged(int state) {

    }

    @Override
    public void onPlayStateChanged(int state) {
        // States 0 and 1 show the cover; every other state hides it with GONE, which frees its
        // layout space.
        if (state == 0 || state == 1) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {
    }

    public void setCover(String url) {
        // The height gives a 16:9 box; with a width of 1080 it is 1080 * 9 / 16 = 607, with
        // integer division.
        ImageLoader.load(CoverImageView.this, url, viewWidth, viewWidth * 9 / 16);
    }
}
