package com.evdaro.colorcall.callpage.play

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The call page's video: a TextureView over one MediaPlayer. The page's listener hears prepared,
 * completion, error and info; it starts playback when prepared and reopens the source on completion,
 * so the video loops. It pauses and resumes with the page and is released when the page goes.
 */
class TextureVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), TextureView.SurfaceTextureListener, DefaultLifecycleObserver {

    interface PlayStateListener {
        fun onPlayStateChanged(isPlaying: Boolean)
    }

    private var player: MediaPlayer? = null
    private var listeners: VideoPlaybackListener? = null
    private var path: String? = null
    private var volume = 1f
    private var surface: Surface? = null
    private var prepared = false

    init {
        surfaceTextureListener = this
    }

    fun setListeners(listeners: VideoPlaybackListener) {
        this.listeners = listeners
    }

    fun setVideoPath(path: String) {
        this.path = path
        openSource()
    }

    fun setVolume(volume: Float) {
        this.volume = volume
        player?.setVolume(volume, volume)
    }

    /** (Re)opens the video from its start; playback begins when the listener hears onPrepared. */
    fun openSource() {
        val source = path ?: return
        release()
        player = MediaPlayer().apply {
            setOnPreparedListener { mp ->
                prepared = true
                listeners?.onPrepared(mp)
            }
            setOnCompletionListener { mp -> listeners?.onCompletion(mp) }
            setOnErrorListener { mp, what, extra -> listeners?.onError(mp, what, extra) ?: false }
            setOnInfoListener { mp, what, extra -> listeners?.onInfo(mp, what, extra) ?: false }
            setVolume(volume, volume)
            surface?.let { setSurface(it) }
            try {
                setDataSource(source)
                prepareAsync()
            } catch (e: Exception) {
                listeners?.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            }
        }
    }

    fun startPlayback() {
        player?.takeIf { prepared }?.let {
            it.start()
            listeners?.onPlayStateChanged(true)
        }
    }

    fun pausePlayback() {
        player?.takeIf { prepared }?.let {
            if (it.isPlaying) it.pause()
            listeners?.onPlayStateChanged(false)
        }
    }

    fun isPlaying(): Boolean = player?.isPlaying == true

    private fun release() {
        prepared = false
        player?.release()
        player = null
    }

    override fun onPause(owner: LifecycleOwner) = pausePlayback()

    override fun onResume(owner: LifecycleOwner) = startPlayback()

    override fun onDestroy(owner: LifecycleOwner) = release()

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture).also { player?.setSurface(it) }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        player?.setSurface(null)
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
}
