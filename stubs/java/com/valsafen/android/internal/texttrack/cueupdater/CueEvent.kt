// Stand-in for the player SDK's cue event task (the player SDK is served by no registry): entering
// or leaving a cue marks it and tells the cue's listeners.
package com.valsafen.android.internal.texttrack.cueupdater

import com.valsafen.android.api.event.track.texttrack.EnterCueEvent
import com.valsafen.android.api.event.track.texttrack.ExitCueEvent
import com.valsafen.android.internal.cue.TextTrackCueImpl

sealed class CueEvent(val cue: TextTrackCueImpl, val time: Double) {
    abstract fun dispatch()

    class Enter(cue: TextTrackCueImpl) : CueEvent(cue, cue.startTime) {
        override fun dispatch() {
            cue.isActive = true
            cue.dispatchEvent(EnterCueEvent(cue))
        }
    }

    class Exit(cue: TextTrackCueImpl) : CueEvent(cue, cue.endTime) {
        override fun dispatch() {
            cue.isActive = false
            cue.dispatchEvent(ExitCueEvent(cue))
        }
    }

    companion object {
        // By event time, then track, then cue start; at equal times enter comes before exit.
        val comparator: Comparator<CueEvent> = compareBy<CueEvent> { it.time }
            .thenBy { it.cue.track?.getUid() ?: 0 }
            .thenBy { it.cue.startTime }
            .thenBy { if (it is Enter) 0 else 1 }
    }
}
