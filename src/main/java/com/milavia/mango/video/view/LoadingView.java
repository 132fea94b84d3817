package com.milavia.mango.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The search screen's spinner. */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden spinner takes no space.
        setVisibility(GONE);
    }
}
