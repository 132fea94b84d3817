package com.ads.sdk;

import android.content.Context;

import xyz.doikki.videocontroller.component.VodControlView;

/** DKPlayer's bottom bar (play, progress, full screen); the full-screen button can be taken away. */
public class ScreenView extends VodControlView {
    public ScreenView(Context context) {
        super(context);
    }

    public void disableFullScreen() {
        // Hides the button by its id in DKPlayer's layout. GONE also frees the space it took.
        findViewById(xyz.doikki.videocontroller.R.id.fullscreen).setVisibility(GONE);
    }
}
