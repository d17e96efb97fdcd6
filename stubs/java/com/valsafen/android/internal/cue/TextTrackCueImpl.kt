// Stand-in for the player SDK's text-track cue (the player SDK is served by no registry): a timed
// cue on one track, whose listeners hear its enter and exit events.
package com.valsafen.android.internal.cue

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.player.track.texttrack.TextTrackCue
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

class TextTrackCueImpl(
    override val startTime: Double,
    override val endTime: Double,
    val content: String,
) : EventDispatcher(), TextTrackCue {
    var track: TextTrackImpl? = null
    var isActive = false
}

fun TextTrackCueImpl.isActiveAt(time: Double) = startTime <= time && time < endTime
