package com.milavia.mango.video.player.custom.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ads.sdk.DisplayUtil;
import com.ads.sdk.ResultCallback;
import com.evdaro.colorcall.video.rainbow.R;

import xyz.doikki.videocontroller.component.PrepareView;

/**
 * A list row's play area before it plays (DKPlayer's PrepareView: play button, then the loading
 * spinner); a locked video shows an unlock button over it instead, which tells the callback when
 * tapped.
 */
public class LockPrepareView extends PrepareView {
    private final TextView mLock;

    public LockPrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLock = new TextView(context);
        mLock.setText(R.string.video_unlock_prompt);
        mLock.setTextColor(Color.WHITE);
        mLock.setBackgroundColor(0xCC000000);
        int padding = DisplayUtil.dpToPx(12);
        mLock.setPadding(padding, padding, padding, padding);
        mLock.setVisibility(GONE);
        addView(mLock, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Each showLock replaces the click listener. The callback always receives true.
     */
    public void showLock(ResultCallback<Boolean> callback) {
        mLock.setVisibility(VISIBLE);
        mLock.setOnClickListener(v -> {
            // Disabled before the callback, so a quick second tap cannot start a second unlock.
            // Only resetLock enables it again.
            mLock.setEnabled(false);
            callback.onResult(true);
        });
    }

    public void hideLock() {
        mLock.setVisibility(GONE);
    }

    /** Lets the unlock button be tapped again, after a failed unlock. */
    public void resetLock() {
        mLock.setEnabled(true);
    }
}
