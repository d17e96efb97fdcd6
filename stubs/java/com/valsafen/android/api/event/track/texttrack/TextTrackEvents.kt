// Stand-in for the player SDK's text-track and cue events (the player SDK is served by no registry).
package com.valsafen.android.api.event.track.texttrack

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.player.track.texttrack.TextTrackCue

abstract class TextTrackEvent<E : TextTrackEvent<E>>(private val type: EventType<E>) : Event<E> {
    override fun getType() = type
}

class AddCueEvent(val cue: TextTrackCue) : TextTrackEvent<AddCueEvent>(TextTrackEventTypes.ADDCUE)
class RemoveCueEvent(val cue: TextTrackCue) : TextTrackEvent<RemoveCueEvent>(TextTrackEventTypes.REMOVECUE)
class UpdateCueEvent(val cue: TextTrackCue) : TextTrackEvent<UpdateCueEvent>(TextTrackEventTypes.UPDATECUE)
class ChangeEvent : TextTrackEvent<ChangeEvent>(TextTrackEventTypes.CHANGE)
class CueChangeEvent : TextTrackEvent<CueChangeEvent>(TextTrackEventTypes.CUECHANGE)
class EnterCueEvent(val cue: TextTrackCue) : TextTrackEvent<EnterCueEvent>(TextTrackEventTypes.ENTER)
class ExitCueEvent(val cue: TextTrackCue) : TextTrackEvent<ExitCueEvent>(TextTrackEventTypes.EXIT)

object TextTrackEventTypes {
    @JvmField val ADDCUE = EventType<AddCueEvent>("addcue")
    @JvmField val REMOVECUE = EventType<RemoveCueEvent>("removecue")
    @JvmField val UPDATECUE = EventType<UpdateCueEvent>("updatecue")
    @JvmField val CHANGE = EventType<ChangeEvent>("change")
    @JvmField val CUECHANGE = EventType<CueChangeEvent>("cuechange")
    @JvmField val ENTER = EventType<EnterCueEvent>("enter")
    @JvmField val EXIT = EventType<ExitCueEvent>("exit")
}
