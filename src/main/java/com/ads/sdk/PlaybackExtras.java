package com.ads.sdk;

import android.media.session.PlaybackState;
import android.os.Bundle;

/**
 * 包装 PlaybackState 相关
 */
public class PlaybackExtras {
    /**
     * 获取描述信息
     *
     * @param playbackState 播放状态
     * @return Bundle
     */
    public static Bundle getExtras(Object playbackState) {
        // The argument must be a PlaybackState, or the cast throws ClassCastException.
        return ((PlaybackState) playbackState).getExtras();
    }
}
