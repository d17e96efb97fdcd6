// Stand-in for the player SDK's content player (the player SDK is served by no registry): its
// playback clock and state, and the player events, with a time update every interval while playing.
// The renderer reports its position through timeUpdate.
package com.valsafen.android.internal.player

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.SeekedEvent
import com.valsafen.android.api.event.player.SeekingEvent
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.internal.timeupdate.TimeUpdateSettings

class ContentPlayer : EventDispatcher() {
    private var position = 0.0
    private var positionAt = 0L
    private var paused = true
    private var seeking = false
    private var playbackRate = 1.0
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            dispatchEvent(TimeUpdateEvent(currentTime))
            handler.postDelayed(this, TimeUpdateSettings.getTimeUpdateInterval().inWholeMilliseconds)
        }
    }

    val currentTime: Double
        get() = if (paused) position
        else position + (SystemClock.uptimeMillis() - positionAt) / 1000.0 * playbackRate

    fun isPaused() = paused
    fun isSeeking() = seeking
    fun getPlaybackRate() = playbackRate

    private fun moveTo(time: Double) {
        position = time
        positionAt = SystemClock.uptimeMillis()
    }

    fun play() {
        if (!paused) return
        moveTo(position)
        paused = false
        handler.postDelayed(tick, TimeUpdateSettings.getTimeUpdateInterval().inWholeMilliseconds)
        dispatchEvent(PlayEvent(currentTime))
        dispatchEvent(PlayingEvent(currentTime))
    }

    fun pause() {
        if (paused) return
        moveTo(currentTime)
        paused = true
        handler.removeCallbacks(tick)
        dispatchEvent(PauseEvent(currentTime))
    }

    fun seek(time: Double) {
        seeking = true
        dispatchEvent(SeekingEvent(currentTime))
        moveTo(time)
        seeking = false
        dispatchEvent(SeekedEvent(currentTime))
    }

    fun timeUpdate(time: Double) {
        moveTo(time)
        dispatchEvent(TimeUpdateEvent(currentTime))
    }
}
