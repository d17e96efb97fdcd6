// Stand-in for the player SDK's content player (the player SDK is served by no registry): its
// playback state and the player events; the renderer's clock reports time through timeUpdate.
package com.valsafen.android.internal.player

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.SeekedEvent
import com.valsafen.android.api.event.player.SeekingEvent
import com.valsafen.android.api.event.player.TimeUpdateEvent

class ContentPlayer : EventDispatcher() {
    var currentTime = 0.0
        private set
    private var paused = true
    private var seeking = false
    private var playbackRate = 1.0

    fun isPaused() = paused
    fun isSeeking() = seeking
    fun getPlaybackRate() = playbackRate

    fun play() {
        if (!paused) return
        paused = false
        dispatchEvent(PlayEvent(currentTime))
        dispatchEvent(PlayingEvent(currentTime))
    }

    fun pause() {
        if (paused) return
        paused = true
        dispatchEvent(PauseEvent(currentTime))
    }

    fun seek(time: Double) {
        seeking = true
        dispatchEvent(SeekingEvent(currentTime))
        currentTime = time
        seeking = false
        dispatchEvent(SeekedEvent(currentTime))
    }

    fun timeUpdate(time: Double) {
        currentTime = time
        dispatchEvent(TimeUpdateEvent(currentTime))
    }
}
