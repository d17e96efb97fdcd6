/*
 * Feeds KeyboardHelper a root view whose visible-frame bottom is set by hand, dispatches global
 * layouts, and records each visibility flag its listener reports.
 */
package io.refiner.utils

import android.graphics.Rect
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KeyboardHelperTest {
    // A 2000 px high window whose visible frame ends where the keyboard begins.
    private class Root : View(RuntimeEnvironment.getApplication()) {
        var visibleBottom = 2000
        override fun getWindowVisibleDisplayFrame(outRect: Rect) = outRect.set(0, 0, 1000, visibleBottom)
    }

    @Test
    fun reportsOnlyChangesPastFifteenPercentOfTheWindowAboveTheNavigationBar() {
        val root = Root().apply { layout(0, 0, 1000, 2000) }
        val reports = mutableListOf<Boolean>()
        val helper = KeyboardHelper(root)
        helper.setKeyboardVisibilityListener({ visible, _ -> reports += visible }, navigationBarHeight = 100)

        // The keyboard takes 2000 minus the bottom minus the 100 px bar: 0, 250, 700, 800 and 200
        // px. Only 700 and 800 pass the 15% threshold, and 800 repeats the shown state, so the
        // reports are true at 700 and then false at 200.
        for (bottom in listOf(1900, 1650, 1200, 1100, 1700)) {
            root.visibleBottom = bottom
            root.viewTreeObserver.dispatchOnGlobalLayout()
        }
        // After cleanup the listener must stay silent, so the 1000 px drop below adds nothing.
        helper.cleanup()
        root.visibleBottom = 1000
        root.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf(true, false), reports)
    }
}
