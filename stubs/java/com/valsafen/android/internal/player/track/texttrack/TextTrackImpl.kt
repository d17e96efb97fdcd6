// Stand-in for the player SDK's text track (the player SDK is served by no registry): holds its cues,
// works out which are active at a time, and tells its listeners of changes.
package com.valsafen.android.internal.player.track.texttrack

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.track.texttrack.AddCueEvent
import com.valsafen.android.api.event.track.texttrack.ChangeEvent
import com.valsafen.android.api.event.track.texttrack.CueChangeEvent
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.cue.isActiveAt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class TextTrackCueList {
    internal val items = mutableListOf<TextTrackCueImpl>()
    fun asList(): List<TextTrackCueImpl> = items.toList()
}

class TextTrackImpl(private val uid: Int, private var mode: TextTrackMode = TextTrackMode.DISABLED) :
    EventDispatcher() {
    val cues = TextTrackCueList()
    private val activeCues = TextTrackCueList()

    fun getUid() = uid
    fun getMode() = mode
    fun getActiveCues() = activeCues

    fun setMode(mode: TextTrackMode) {
        if (this.mode == mode) return
        this.mode = mode
        dispatchEvent(ChangeEvent())
    }

    fun addCue(cue: TextTrackCueImpl) {
        cue.track = this
        cues.items.add(cue)
        cues.items.sortBy { it.startTime }
        dispatchEvent(AddCueEvent(cue))
    }

    fun removeCue(cue: TextTrackCueImpl) {
        if (!cues.items.remove(cue)) return
        activeCues.items.remove(cue)
        dispatchEvent(RemoveCueEvent(cue))
        cue.track = null
    }

    // Sets the active cues for the time and returns the next time any of them starts or ends.
    fun updateActiveCues(time: Duration, skipMissedCues: Boolean): Duration {
        val seconds = time.toDouble(DurationUnit.SECONDS)
        activeCues.items.clear()
        activeCues.items.addAll(cues.items.filter { it.isActiveAt(seconds) })
        return cues.items.flatMap { listOf(it.startTime, it.endTime) }
            .filter { it > seconds }
            .minOrNull()?.toDuration(DurationUnit.SECONDS) ?: Duration.INFINITE
    }

    // Adds the cues that are active at some time between from and to.
    fun collectCuesBetween(from: Duration, to: Duration, into: MutableSet<TextTrackCueImpl>) {
        val start = from.toDouble(DurationUnit.SECONDS)
        val end = to.toDouble(DurationUnit.SECONDS)
        cues.items.filterTo(into) { it.startTime <= end && it.endTime > start }
    }

    fun cueChange() {
        dispatchEvent(CueChangeEvent())
    }
}
