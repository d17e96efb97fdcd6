package com.valsafen.android.internal.texttrack.cueupdater

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.BasePlayerEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.SeekingEvent
import com.valsafen.android.api.event.track.texttrack.AddCueEvent
import com.valsafen.android.api.event.track.texttrack.ChangeEvent
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.UpdateCueEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.cue.isActiveAt
import com.valsafen.android.internal.eventflow.eventFlow
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.timeupdate.TimeUpdateSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.android.awaitFrame
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal open class TextTrackCueUpdater(
    player: ContentPlayer,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
) {
    private val player = player
    private var hasStarted = false
    private var hasSeeked = false
    private var timeMarchesOnJob: Job? = null
    private val tracks = mutableListOf<TextTrackImpl>()
    /**
     * Replaced rather than mutated, so updateEnabledTracks can diff it against the previous list.
     */
    private var enabledTracks = listOf<TextTrackImpl>()

    // The previous presentation time the tracks were run against.
    private var lastUpdateTime = Duration.ZERO

    // The list of active cues from the last time tracks were run against.
    private val lastCurrentCues = mutableListOf<TextTrackCueImpl>()

    // The list of cues added since the last time tracks were run against.
    private val newlyIntroducedCues = mutableSetOf<TextTrackCueImpl>()

    private val nextChangeTimeFlow: MutableStateFlow<Duration> = MutableStateFlow(Duration.ZERO)
    private val scope: CoroutineScope = CoroutineScope(dispatcher)

    /**
     * Recomputes enabledTracks first so the run below uses the new mode.
     */
    private val handleTrackModeChange = EventListener<ChangeEvent> {
        updateEnabledTracks()
        // Mode changed, so there's a distinct possibility that a previous active cue
        // is no longer active.
        timeMarchesOn() // still run all TextTracks against current time.
        updateTimeMarchesOn()
    }

    /**
     * Cues that aren't TextTrackCueImpl are ignored.
     */
    private val handleAddCue = EventListener<AddCueEvent> {
        (it.cue as? TextTrackCueImpl)?.apply {
            newlyIntroducedCues.add(this)
            updateNextChangeTime(this)
            scheduleTimeMarchesOn()
        }
    }

    /**
     * Forgetting the cue here means no Exit is dispatched for it later.
     */
    private val handleRemoveCue = EventListener<RemoveCueEvent> {
        (it.cue as? TextTrackCueImpl)?.apply {
            lastCurrentCues.remove(this)
            newlyIntroducedCues.remove(this)
            updateNextChangeTime(this)
            scheduleTimeMarchesOn()
        }
    }

    private val handleUpdateCue = EventListener<UpdateCueEvent> {
        (it.cue as? TextTrackCueImpl)?.apply {
            updateNextChangeTime(this)
            scheduleTimeMarchesOn()
        }
    }

    private val handleTimeUpdate = EventListener<BasePlayerEvent<*>> {
        timeMarchesOn()
        updateTimeMarchesOn()
    }

    /**
     * hasStarted must be set first; timeMarchesOn and scheduleTimeMarchesOn do nothing while it is
     * false.
     */
    private val handlePlay = EventListener<PlayEvent> {
        hasStarted = true
        handleTimeUpdate.handleEvent(it)
    }

    /**
     * Stops the loop for the whole seek; SEEKED goes through handleTimeUpdate to run the tracks
     * and restart it.
     */
    private val handleSeeking = EventListener<SeekingEvent> {
        hasSeeked = true
        nextChangeTimeFlow.value = Duration.ZERO
        cancelTimeMarchesOn()
    }

    init {
        player.addEventListener(PlayerEventTypes.PLAY, handlePlay)
        player.addEventListener(PlayerEventTypes.TIMEUPDATE, handleTimeUpdate)
        player.addEventListener(PlayerEventTypes.PLAYING, handleTimeUpdate)
        player.addEventListener(PlayerEventTypes.PAUSE, handleTimeUpdate)
        player.addEventListener(PlayerEventTypes.SEEKING, handleSeeking)
        player.addEventListener(PlayerEventTypes.SEEKED, handleTimeUpdate)
        scheduleTimeMarchesOn()
    }

    fun cancelTimeMarchesOn() {
        timeMarchesOnJob?.cancel()
        timeMarchesOnJob = null
    }

    /**
     * Cues already on the track count as newly introduced, so they are not reported as missed on
     * the next run.
     */
    fun addCueListeners(impl: TextTrackImpl) {
        impl.addEventListener(TextTrackEventTypes.ADDCUE, handleAddCue)
        impl.addEventListener(TextTrackEventTypes.REMOVECUE, handleRemoveCue)
        impl.addEventListener(TextTrackEventTypes.UPDATECUE, handleUpdateCue)

        val cues = impl.cues.asList()
        if (cues.isNotEmpty()) {
            newlyIntroducedCues.addAll(cues)
            scheduleTimeMarchesOn()
        }
    }
    fun removeCueListeners(impl: TextTrackImpl) {
        impl.removeEventListener(TextTrackEventTypes.ADDCUE, handleAddCue)
        impl.removeEventListener(TextTrackEventTypes.REMOVECUE, handleRemoveCue)
        impl.removeEventListener(TextTrackEventTypes.UPDATECUE, handleUpdateCue)

        val cues = impl.cues.asList()
        if (cues.isNotEmpty()) {
            lastCurrentCues.removeAll(cues)
            newlyIntroducedCues.removeAll(cues)
            scheduleTimeMarchesOn()
        }
    }

    fun getNextChangeTime(): Duration = nextChangeTimeFlow.value

    fun setNextChangeTime(time: Duration) {
        nextChangeTimeFlow.value = time
    }

    /**
     * Returns early if the next change time already holds the value that init and handleSeeking
     * assign. Otherwise it tries the cue's start time before its end time, and stores at most one
     * of them.
     */
    fun updateNextChangeTime(cue: TextTrackCueImpl) {
        val nextChangeTime = nextChangeTimeFlow.value
        if (nextChangeTime == Duration.ZERO) {
            return
        }
        // Try to do a small optimization to see if the next change needs to move closer.
        val playbackPosition = player.currentTime.toDuration(DurationUnit.SECONDS)
        // The cue's active flag disagrees with its state at the current position, so the predicted
        // next change time can't be trusted.
        if (cue.isActive != cue.isActiveAt(playbackPosition.toDouble(DurationUnit.SECONDS))) {
            // The state changed from what we predicted, so we need to drop everything
            // and start over.
            nextChangeTimeFlow.value = Duration.ZERO
        } else if (lastUpdateTime < cue.startTime.toDuration(DurationUnit.SECONDS) &&
            cue.startTime.toDuration(DurationUnit.SECONDS) < nextChangeTimeFlow.value
        ) {
            nextChangeTimeFlow.value = cue.startTime.toDuration(DurationUnit.SECONDS)
        } else if (lastUpdateTime < cue.endTime.toDuration(DurationUnit.SECONDS) &&
            cue.endTime.toDuration(DurationUnit.SECONDS) < nextChangeTimeFlow.value
        ) {
            nextChangeTimeFlow.value = cue.endTime.toDuration(DurationUnit.SECONDS)
        }
    }

    /**
     * Exits when playback hasn't started or no track is enabled. After that, only
     * scheduleTimeMarchesOn starts it again.
     */
    suspend fun timeMarchesOnLoop() = coroutineScope {
        while (true) {
            ensureActive()
            if (hasStarted && enabledTracks.isNotEmpty()) {
                val nextChangeTime = nextChangeTimeFlow.value
                if (nextChangeTime - player.currentTime.toDuration(DurationUnit.SECONDS) >
                    TimeUpdateSettings.getTimeUpdateInterval() * player.getPlaybackRate()
                ) {
                    // We're more than one time update away from the next change, so wait for
                    // a time update or a change of the next change time.
                    merge(
                        player.eventFlow(PlayerEventTypes.TIMEUPDATE),
                        FilteredFlow(nextChangeTimeFlow, nextChangeTime)
                    ).first()
                } else {
                    // We are not very far from the next event so we can wait for the next frame
                    nextFrame()
                    // A seek, pause or destroy may cancel the job while it waits for the frame;
                    // this stops timeMarchesOn from running after that.
                    ensureActive()
                    timeMarchesOn()
                }
            } else {
                break
            }
        }
    }

    /**
     * Throws IllegalStateException if cues or active cues are null, or if the track was already
     * added.
     */
    fun addTrack(track: TextTrackImpl) {
        checkNotNull(track.cues)
        checkNotNull(track.getActiveCues())
        check(!tracks.contains(track))
        tracks.add(track)
        track.addEventListener(TextTrackEventTypes.CHANGE, handleTrackModeChange)
        if (track.getMode() != TextTrackMode.DISABLED) {
            updateEnabledTracks()
        }
    }

    fun scheduleTimeMarchesOn() {
        // At most one loop job runs at a time.
        if (hasStarted && enabledTracks.isNotEmpty() && timeMarchesOnJob?.isActive != true) {
            timeMarchesOnJob = scope.launch {
                timeMarchesOnLoop()
            }
        }
    }

    fun updateTimeMarchesOn() {
        // The loop runs only during playback; time updates while paused still run the tracks once.
        if (player.isSeeking() || player.isPaused()) {
            cancelTimeMarchesOn()
        } else {
            scheduleTimeMarchesOn()
        }
    }

    fun destroy() {
        player.removeEventListener(PlayerEventTypes.PLAY, handlePlay)
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, handleTimeUpdate)
        player.removeEventListener(PlayerEventTypes.PLAYING, handleTimeUpdate)
        player.removeEventListener(PlayerEventTypes.PAUSE, handleTimeUpdate)
        player.removeEventListener(PlayerEventTypes.SEEKING, handleSeeking)
        player.removeEventListener(PlayerEventTypes.SEEKED, handleTimeUpdate)

        // Runs before scope.cancel so the running job is cancelled and all state is cleared. A
        // cancelled scope never launches the loop again.
        reset() // Make sure to reset everything.
        scope.cancel()
    }

    fun updateEnabledTracks() {
        val oldEnabledTracks = enabledTracks
        enabledTracks = tracks.filter {
            it.getMode() != TextTrackMode.DISABLED
        }

        // Remove listeners from disabled tracks.
        for (track in oldEnabledTracks) {
            if (!enabledTracks.contains(track)) {
                removeCueListeners(track)
            }
        }

        // Add listeners to the newly enabled tracks.
        for (track in enabledTracks) {
            if (!oldEnabledTracks.contains(track)) {
                addCueListeners(track)
            }
        }
    }

    /**
     * Open so a subclass can change how the loop waits between frames.
     */
    open suspend fun nextFrame() {
        awaitFrame()
    }

    /**
     * Disabled tracks are never in enabledTracks, so removing one needs no recompute.
     */
    fun removeTrack(track: TextTrackImpl) {
        tracks.remove(track)
        track.removeEventListener(TextTrackEventTypes.CHANGE, handleTrackModeChange)
        if (track.getMode() != TextTrackMode.DISABLED) {
            updateEnabledTracks()
        }
    }

    /**
     * Reset everything back to their initial state.
     */
    fun reset() {
        lastCurrentCues.clear()
        // tracks is copied and cleared first. Each removeTrack then recomputes enabledTracks from
        // an empty list, which removes the cue listeners from every track that was enabled.
        tracks.toList()
            .also { tracks.clear() } // Make sure to clear tracks
            .forEach {
                removeTrack(it)
            }
        enabledTracks = listOf()
        cancelTimeMarchesOn()
        lastUpdateTime = Duration.ZERO
        nextChangeTimeFlow.value = Duration.ZERO
        hasStarted = false
        hasSeeked = false
    }

    /**
     * Runs the enabled tracks against the current playback position and dispatches
     * the resulting cue enter and exit events.
     */
    fun timeMarchesOn() {
        // No-op before the first PLAY, with no enabled track, or mid-seek; lastUpdateTime and
        // hasSeeked are then left untouched, so the next real run still measures the jump from the
        // last processed position.
        if (!hasStarted || enabledTracks.isEmpty() || player.isSeeking()) {
            return
        }

        val playbackPosition = player.currentTime.toDuration(DurationUnit.SECONDS)

        val previousPlaybackPosition = lastUpdateTime

        // Missed cues are skipped after a seek or a backward jump, unless playback
        // moved forward by less than the seek fudge factor.
        val seekedUnexpectedly = hasSeeked ||
                playbackPosition - previousPlaybackPosition < -TIME_MARCHES_ON_SEEK_FUDGE_FACTOR

        val awayFromSeekOrigin =
            hasSeeked && playbackPosition > previousPlaybackPosition &&
                    playbackPosition - previousPlaybackPosition < TIME_MARCHES_ON_SEEK_FUDGE_FACTOR

        // Missed cues are skipped for any seek or unexpected jump, except when the position moved
        // only a little away from where the seek started.
        val skipMissedCues = seekedUnexpectedly && !awayFromSeekOrigin

        // Cleared before dispatching so only the first run after a seek is treated as a seek.
        hasSeeked = false

        val currentCues: MutableSet<TextTrackCueImpl> = mutableSetOf()
        // Earliest time at which the active cues of any enabled track may change.
        var minNextChangeTime = Duration.INFINITE
        for (track in enabledTracks) {
            // Sync the active cue set to the current position, and fetch the next boundary time so we know if
            // anything might change between now and then:
            val nextChange = track.updateActiveCues(
                playbackPosition,
                skipMissedCues
            )
            minNextChangeTime = minOf(minNextChangeTime, nextChange)
            currentCues.addAll(track.getActiveCues().asList())
        }

        // The cues that were active the last time the tracks were run.
        val missedPrevCues = lastCurrentCues.toMutableSet()
        if (!skipMissedCues) {
            enabledTracks.forEach {
                // We passed through these, so check for missed cues:
                it.collectCuesBetween(
                    previousPlaybackPosition - FUDGE_FACTOR,
                    playbackPosition,
                    missedPrevCues
                )
            }
        }

        // Remove cues that are part of currentCue set.
        missedPrevCues.removeAll { it in currentCues }

        // Cues that started and ended between the previous and the current position.
        val missedActiveCues = mutableSetOf<TextTrackCueImpl>()
        if (!skipMissedCues) {
            missedPrevCues.removeAll(
                MissedCueFilter(previousPlaybackPosition, playbackPosition, missedActiveCues)
            )
        }
        // Cues added since the last run are not reported as missed.
        missedActiveCues.removeAll(newlyIntroducedCues)
        // Cleared each run, so a cue is exempt from missed reporting only in the first run after
        // it was added.
        newlyIntroducedCues.clear()

        val eventsToAdd = ArrayList<CueEvent>()
        val tracksToReportCueChanges: MutableSet<TextTrackImpl> = mutableSetOf()
        // First enter and exit missed cues.
        for (cue in missedActiveCues) {
            // A missed cue that is already active gets only an Exit; an inactive one gets an Enter
            // followed by an Exit.
            if (!cue.isActive) {
                eventsToAdd.add(CueEvent.Enter(cue))
            }
            eventsToAdd.add(CueEvent.Exit(cue))
        }

        // Next exit previous cues that are no longer current.
        for (cue in missedPrevCues) {
            if (cue.isActive) {
                eventsToAdd.add(CueEvent.Exit(cue))
            }
        }
        // Finally enter current cues.
        for (cue in currentCues) {
            if (!cue.isActive) {
                eventsToAdd.add(CueEvent.Enter(cue))
            }
        }

        // The events come from unordered sets, so dispatch order is set only by
        // CueEvent.comparator.
        eventsToAdd.sortWith(CueEvent.comparator)
        eventsToAdd.forEach {
            it.dispatch()
            it.cue.track?.also {
                tracksToReportCueChanges.add(it)
            }
        }

        val uniqueTrackComparator = UidComparator()
        // cueChange fires once per track that had a dispatched event, in uid order, so the order
        // is the same every run.
        tracksToReportCueChanges.sortedWith(uniqueTrackComparator)
            .forEach {
                it.cueChange()
            }

        lastUpdateTime = playbackPosition
        lastCurrentCues.clear()
        lastCurrentCues.addAll(currentCues)

        // Written last. A new value wakes a loop waiting in FilteredFlow.
        nextChangeTimeFlow.value = minNextChangeTime
    }

    private class UidComparator : Comparator<TextTrackImpl> {
        override fun compare(o1: TextTrackImpl, o2: TextTrackImpl): Int = o1.getUid().compareTo(o2.getUid())
    }

    /**
     * A StateFlow gives each new collector its current value at once. Values matching the captured
     * nextChangeTime are dropped, so first() waits for a real change instead of returning straight
     * away and spinning the loop.
     */
    private class FilteredFlow(val source: Flow<Duration>, val nextChangeTime: Duration) : Flow<Duration> {
        override suspend fun collect(collector: FlowCollector<Duration>) {
            source.collect {
                if (it != nextChangeTime) {
                    collector.emit(it)
                }
            }
        }
    }

    /**
     * The predicate has a side effect: every cue it accepts is also copied into missedCues. Passed
     * to removeAll, it moves those cues out of missedPrevCues into missedActiveCues in one pass.
     */
    private class MissedCueFilter(
        val lastTime: Duration,
        val currentTime: Duration,
        val missedCues: MutableSet<TextTrackCueImpl>
    ) : (TextTrackCueImpl) -> Boolean {
        override fun invoke(cue: TextTrackCueImpl): Boolean {
            return if (cue.startTime.toDuration(DurationUnit.SECONDS) > lastTime &&
                cue.endTime.toDuration(DurationUnit.SECONDS) <= currentTime) {
                missedCues.add(cue)
                true
            } else {
                false
            }
        }
    }

    companion object {
        val TIME_MARCHES_ON_SEEK_FUDGE_FACTOR = 100.toDuration(DurationUnit.MILLISECONDS)
        val FUDGE_FACTOR = 1.toDuration(DurationUnit.SECONDS) / 6
    }
}
