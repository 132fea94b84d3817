package com.evdaro.colorcall.video.ring.utils

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.evdaro.colorcall.video.ring.retrofit.entity.RingDescData
import java.lang.ref.WeakReference

/**
 * The ringtone preview player: one MediaPlayer for the whole app. The expanded row of a ring list
 * attaches its progress listener; attaching another ring stops the current one and plays the new one.
 */
class RingPlayer private constructor() {

    interface ProgressListener {
        fun onPlay(duration: Int)
        fun onPause(duration: Int)
        fun onComplete(duration: Int)
        fun onProgress(progress: Int)
        fun onStop()
    }

    private var player: MediaPlayer = MediaPlayer()
    private var current: RingDescData? = null
    private var listenerRef: WeakReference<ProgressListener>? = null
    private var prepared = false
    private val handler = Handler(Looper.getMainLooper())
    private val ticker = object : Runnable {
        override fun run() {
            if (prepared && player.isPlaying) {
                val duration = player.duration
                if (duration > 0) progress()?.onProgress(player.currentPosition * 100 / duration)
                handler.postDelayed(this, 200)
            }
        }
    }

    private fun progress() = listenerRef?.get()

    /** The ring's length in ms (what the rows format), 0 until it is prepared. */
    private fun duration() = if (prepared) player.duration else 0

    fun getPlayer(): MediaPlayer = player

    /** Binds a row to the ring; plays the ring unless it is the one already loaded. */
    fun attachListener(data: RingDescData, listener: WeakReference<ProgressListener>) {
        listenerRef = listener
        if (current?.audiourl == data.audiourl) {
            if (prepared && player.isPlaying) progress()?.onPlay(duration())
            return
        }
        stop()
        current = data
        player = MediaPlayer().apply {
            setOnPreparedListener {
                prepared = true
                start()
                progress()?.onPlay(duration())
                handler.post(ticker)
            }
            setOnCompletionListener {
                handler.removeCallbacks(ticker)
                progress()?.onComplete(duration())
            }
            setOnErrorListener { _, _, _ ->
                prepared = false
                progress()?.onStop()
                true
            }
            setDataSource(data.audiourl)
            prepareAsync()
        }
    }

    fun play() {
        if (!prepared || player.isPlaying) return
        player.start()
        progress()?.onPlay(duration())
        handler.post(ticker)
    }

    fun pause() {
        if (!prepared || !player.isPlaying) return
        player.pause()
        handler.removeCallbacks(ticker)
        progress()?.onPause(duration())
    }

    /** Stops and forgets the current ring, so that the next attach plays from the start. */
    fun stop() {
        handler.removeCallbacks(ticker)
        if (current != null) {
            player.release()
            progress()?.onStop()
        }
        prepared = false
        current = null
    }

    /** Like stop, and the row listener is dropped too. */
    fun clear() {
        stop()
        listenerRef = null
    }

    /** The list under the player changed (a ring left the favourites): the preview ends. */
    fun refresh() = stop()

    companion object {
        val instance: RingPlayer by lazy { RingPlayer() }
    }
}
