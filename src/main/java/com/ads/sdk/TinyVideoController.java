package com.ads.sdk;

import android.content.Context;
import android.view.MotionEvent;

import xyz.doikki.videoplayer.controller.GestureVideoController;

/** The tiny-video page's controller: a double tap goes to the callback (a like) instead of pausing. */
public class TinyVideoController extends GestureVideoController {
    private ResultCallback<MotionEvent> mDoubleTapCallback;

    public TinyVideoController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        // 0 makes the base controller inflate no layout of its own.
        return 0;
    }

    public void setOnDoubleTapCallback(ResultCallback<MotionEvent> callback) {
        mDoubleTapCallback = callback;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mDoubleTapCallback != null) {
            mDoubleTapCallback.onResult(e);
        }
        // Returns true with or without a callback, so the gesture is used up and never toggles
        // play.
        return true;
    }
}
