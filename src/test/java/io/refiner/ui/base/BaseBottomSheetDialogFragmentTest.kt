/*
 * Shows a minimal BaseBottomSheetDialogFragment subclass in a Robolectric AppCompatActivity. It
 * checks that setFullscreen() expands the Material bottom sheet with no peek height and
 * fit-to-contents off, and that collapsing the sheet removes the fragment. The main looper is
 * idled after show() and after the state change, so the queued show transaction and whatever the
 * collapse sets off have run before the checks.
 */
package io.refiner.ui.base

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseBottomSheetDialogFragmentTest {
    internal class Sheet : BaseBottomSheetDialogFragment(android.R.layout.simple_list_item_1)

    @Test
    fun aFullscreenSheetOpensExpandedAndIsDismissedWhenCollapsed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = Sheet()
        sheet.show(activity.supportFragmentManager, "survey")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sheet.requireCompatActivity() === activity)

        sheet.setFullscreen()
        val container = sheet.dialog!!.findViewById<FrameLayout>(MaterialR.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(container!!)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
        assertEquals(0, behavior.peekHeight)
        assertFalse(behavior.isFitToContents)

        /**
         * With a peek height of 0, a collapsed sheet shows nothing, and the fragment is expected
         * to be gone once the looper runs.
         */
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isAdded)
    }
}
