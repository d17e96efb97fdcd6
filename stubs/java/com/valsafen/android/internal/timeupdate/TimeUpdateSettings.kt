// Stand-in for the player SDK's time-update settings (the player SDK is served by no registry).
package com.valsafen.android.internal.timeupdate

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

object TimeUpdateSettings {
    // How often a playing player reports its time.
    @JvmStatic
    fun getTimeUpdateInterval(): Duration = 250.milliseconds
}
