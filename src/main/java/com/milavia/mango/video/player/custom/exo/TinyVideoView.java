/*
 * A looping, cached video view whose controller carries one cover overlay showing the video's
 * cover, title, author, avatar and source. initView creates the controller and overlay, so the
 * cover and double-tap methods depend on it having run. release stops and tears down the player
 * and turns auto-resume off. onPause only stops playback and turns auto-resume on.
 */
package com.milavia.mango.video.player.custom.exo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ads.sdk.BaseTinyVideoView;
import com.ads.sdk.CoverView;
import com.ads.sdk.ResultCallback;
import com.ads.sdk.TinyVideoController;
import com.ads.sdk.VideoUtils;
import com.milavia.mango.video.entity.Video;

import xyz.doikki.videoplayer.render.TextureRenderViewFactory;

public class TinyVideoView extends BaseTinyVideoView {

    public TinyVideoController controller;
    public CoverView controlView;

    public TinyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();
        setRenderViewFactory(TextureRenderViewFactory.create());
        controller = new TinyVideoController(getContext());
        controlView = new CoverView(getContext());
        controller.addControlComponent(controlView);
        setVideoController(controller);
    }

    @Override
    public void setupOptions() {
        super.setupOptions();
        setCacheEnabled(true);
        setLooping(true);
    }

    public void showCover() {
        controlView.show();
    }

    public void hideCover() {
        controlView.hide();
    }

    /**
     * Turning auto-resume off here undoes the flag that onPause sets, so a released view does not
     * restart.
     */
    public void release() {
        stopPlayback();
        resetState();
        unbindListeners();
        setAutoResume(false);
        releasePlayer();
    }

    public void resetCover() {
        controlView.reset();
    }

    public void bindVideo(Video video) {
        controlView.setCover(video.cover);
        controlView.setTitle(video.title);
        controlView.setAuthor(video.author);
        controlView.setAvatar(video.avatar);
        // The source line is built by VideoUtils from the whole video, not from a single field.
        controlView.setSource(VideoUtils.buildSource(video));
    }

    @Override
    public void onPause() {
        stopPlayback();
        setAutoResume(true);
        super.onPause();
    }

    public void setDoubleTapCallback(ResultCallback<MotionEvent> callback) {
        controller.setOnDoubleTapCallback(callback);
    }
}
