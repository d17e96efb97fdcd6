/*
 * Drives a text view from a target time: setting the target or attaching to a window redraws at
 * once, and each redraw schedules the next while time is left. A single reused Runnable is the one
 * pending tick, and detaching cancels it.
 */
package com.dravono.apps.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dravono.apps.R
import com.dravono.apps.core.common.DateProvider
import java.time.Duration
import java.time.ZonedDateTime

/** Counts down to a time, once a second, as hours, minutes and seconds left; at the time it stops at zero. */
class TimerCountDown @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private val clock = DateProvider()
    private var target: ZonedDateTime? = null
    private val tick = Runnable { update() }

    fun setCountDown(target: ZonedDateTime) {
        this.target = target
        update()
    }

    private fun update() {
        // Clearing first keeps a direct call from stacking a second pending tick.
        removeCallbacks(tick)
        // With no target set, nothing is drawn; a past target clamps to zero, which stops the
        // ticking.
        val left = Duration.between(clock.now(), target ?: return).coerceAtLeast(Duration.ZERO)
        val seconds = left.seconds
        // 3725 seconds left gives 1, 2 and 5 for hours, minutes and seconds.
        text = context.getString(R.string.countdown_pattern, seconds / 3600, seconds / 60 % 60, seconds % 60)
        // Waits to the clock's next whole second: at 12.300 s the delay is 700 ms.
        if (!left.isZero) postDelayed(tick, 1000 - clock.now().nano / 1_000_000L)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        update()
    }
}
