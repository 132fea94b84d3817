package com.milavia.mango.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatTextView;

/** A loading text that pulses until stopAnimation. */
public class LightTextView extends AppCompatTextView {
    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only if the view is visible when attached. Becoming visible later does not start
        // the pulse.
        if (getVisibility() == VISIBLE) {
            // Fades from full to 0.3 alpha and back, 800 ms each way, until stopAnimation.
            AlphaAnimation pulse = new AlphaAnimation(1f, 0.3f);
            pulse.setDuration(800);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Animation.INFINITE);
            startAnimation(pulse);
        }
    }

    public void stopAnimation() {
        clearAnimation();
    }
}
