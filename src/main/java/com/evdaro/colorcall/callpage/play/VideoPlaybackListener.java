/*
 * Combines the texture view's play-state callbacks with MediaPlayer error, prepared, completion
 * and info callbacks into a single listener type.
 */
package com.evdaro.colorcall.callpage.play;

import android.media.MediaPlayer;

public interface VideoPlaybackListener extends TextureVideoView.PlayStateListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener {
}
