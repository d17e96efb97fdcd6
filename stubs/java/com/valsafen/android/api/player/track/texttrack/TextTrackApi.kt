// Stand-in for the player SDK's text-track API types (the player SDK is served by no registry).
package com.valsafen.android.api.player.track.texttrack

enum class TextTrackMode { DISABLED, HIDDEN, SHOWING }

interface TextTrackCue {
    val startTime: Double
    val endTime: Double
}
