/*
 * Checks which enter and exit events the cues of one showing text track raise as a ContentPlayer
 * plays, updates its time, seeks or has the track disabled. cue() gives each cue listeners that
 * append "enter" or "exit" plus its content to events, then adds the cue to the track, so each
 * test makes its cues before playback starts. playTo() starts playback and idles the main looper
 * after each time update, so work queued there has run before the next step.
 */
package com.valsafen.android.internal.texttrack.cueupdater

import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TextTrackCueUpdaterTest {
    private val player = ContentPlayer()
    private val track = TextTrackImpl(1, TextTrackMode.SHOWING)
    private val events = mutableListOf<String>()
    private val updater = TextTrackCueUpdater(player).apply { addTrack(track) }

    private fun cue(start: Double, end: Double, text: String) = TextTrackCueImpl(start, end, text).also { cue ->
        cue.addEventListener(TextTrackEventTypes.ENTER) { events += "enter ${cue.content}" }
        cue.addEventListener(TextTrackEventTypes.EXIT) { events += "exit ${cue.content}" }
        track.addCue(cue)
    }

    private fun playTo(vararg times: Double) {
        player.play()
        times.forEach { player.timeUpdate(it); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun cuesAreEnteredAndExitedAsPlaybackMoves() {
        cue(1.0, 2.0, "a")
        cue(3.0, 5.0, "b")
        // 0.5 comes before a; 1.5 is inside a, so a is entered; 3.5 is past a and inside b, so a
        // exits and b enters; 5.5 is past b, so b exits.
        playTo(0.5, 1.5, 3.5, 5.5)
        assertEquals(listOf("enter a", "exit a", "enter b", "exit b"), events)
    }

    @Test
    fun betweenTimeUpdatesTheUpdaterCatchesCueBoundariesFrameByFrame() {
        // Time updates come at 0.25 s and 0.5 s; the cue starts and ends between them.
        val times = mutableListOf<Double>()
        cue(0.3, 0.4, "a").apply {
            addEventListener(TextTrackEventTypes.ENTER) { times += player.currentTime }
            addEventListener(TextTrackEventTypes.EXIT) { times += player.currentTime }
        }
        player.play()
        // Only the fake clock moves here, by one second. The check below lets each event come at
        // most 0.04 s after the cue's boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("enter a", "exit a"), events)
        assertTrue("$times", times[0] in 0.3..0.34 && times[1] in 0.4..0.44)
    }

    @Test
    fun aCuePassedOverDuringPlaybackIsEnteredAndExitedButASeekSkipsIt() {
        cue(1.0, 1.5, "a")
        cue(6.0, 6.5, "b")
        playTo(0.2)
        // Playing from 0.2 to 2.0 passes all of cue a, so both its events fire; the seek to 8.0
        // passes b and raises nothing.
        player.timeUpdate(2.0)
        assertEquals(listOf("enter a", "exit a"), events)
        player.seek(8.0)
        assertEquals(listOf("enter a", "exit a"), events)
    }

    @Test
    fun aTrackDisabledMidCueRaisesNoFurtherEvents() {
        cue(1.0, 4.0, "a")
        playTo(2.0)
        track.setMode(TextTrackMode.DISABLED)
        player.timeUpdate(3.0)
        assertEquals(listOf("enter a"), events)
        updater.destroy()
    }
}
