// Stand-in for the player SDK's player events (the player SDK is served by no registry).
package com.valsafen.android.api.event.player

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventType

abstract class BasePlayerEvent<E : BasePlayerEvent<E>>(
    private val type: EventType<E>,
    val currentTime: Double,
) : Event<E> {
    override fun getType() = type
}

class PlayEvent(currentTime: Double) : BasePlayerEvent<PlayEvent>(PlayerEventTypes.PLAY, currentTime)
class PlayingEvent(currentTime: Double) : BasePlayerEvent<PlayingEvent>(PlayerEventTypes.PLAYING, currentTime)
class PauseEvent(currentTime: Double) : BasePlayerEvent<PauseEvent>(PlayerEventTypes.PAUSE, currentTime)
class TimeUpdateEvent(currentTime: Double) : BasePlayerEvent<TimeUpdateEvent>(PlayerEventTypes.TIMEUPDATE, currentTime)
class SeekingEvent(currentTime: Double) : BasePlayerEvent<SeekingEvent>(PlayerEventTypes.SEEKING, currentTime)
class SeekedEvent(currentTime: Double) : BasePlayerEvent<SeekedEvent>(PlayerEventTypes.SEEKED, currentTime)

object PlayerEventTypes {
    @JvmField val PLAY = EventType<PlayEvent>("play")
    @JvmField val PLAYING = EventType<PlayingEvent>("playing")
    @JvmField val PAUSE = EventType<PauseEvent>("pause")
    @JvmField val TIMEUPDATE = EventType<TimeUpdateEvent>("timeupdate")
    @JvmField val SEEKING = EventType<SeekingEvent>("seeking")
    @JvmField val SEEKED = EventType<SeekedEvent>("seeked")
}
