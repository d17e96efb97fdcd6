/*
 * Window inset helpers for views. Each one installs a ViewCompat insets listener that turns system
 * bar, cutout or keyboard insets into padding or margins. It then either consumes the insets or
 * passes the rest on to child views. A view holds only one such listener, so calling a second
 * helper on the same view replaces the first. The listeners compute from fixed arguments or from
 * sides they leave alone, so repeated inset dispatches do not add up.
 */
package com.dravono.apps.core.ui.utils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Delegates to applyPaddingInsets, with the defaults as extra space on each side.
 */
fun View.applyDefaultPadding(
    defaultPaddingStart: Int = 0,
    defaultPaddingTop: Int = 0,
    defaultPaddingEnd: Int = 0,
    defaultPaddingBottom: Int = 0,
) {
    applyPaddingInsets(
        defaultPaddingStart,
        defaultPaddingTop,
        defaultPaddingEnd,
        defaultPaddingBottom
    )
}

/**
 * The top margin is never touched.
 */
fun View.applyMarginInsetsStartEndBottom(start: Int = 0, end: Int = 0, bottom: Int = 0) {
    applyMarginInsets(start, end, bottom)
}

fun View.applyUniformPaddingInsets(defaultPadding: Int = 0) {
    applyPaddingInsets(
        start = defaultPadding,
        top = defaultPadding,
        end = defaultPadding,
        bottom = defaultPadding
    )
}

private fun View.applyMarginInsets(
    start: Int,
    end: Int,
    bottom: Int
) {
    fun applyListener(destinationView: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsets.getImeSystemBarsAndCutoutInsets()

        // Throws ClassCastException if the view's layout params are not MarginLayoutParams.
        // Example: a left inset of 24 and a start of 16 give leftMargin 40.
        val lp = destinationView.layoutParams as ViewGroup.MarginLayoutParams

        lp.leftMargin = insets.left + start
        lp.rightMargin = insets.right + end
        lp.bottomMargin = insets.bottom + bottom

        // Reassigning the params requests a new layout, so the new margins take effect.
        destinationView.layoutParams = lp

        // Consumed insets reach no child views.
        return WindowInsetsCompat.CONSUMED
    }

    ViewCompat.setOnApplyWindowInsetsListener(this, ::applyListener)
}

private fun View.applyPaddingInsets(
    start: Int,
    top: Int,
    end: Int,
    bottom: Int
) {
    fun applyListener(sourceView: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val cutouts = insets.getImeSystemBarsAndCutoutInsets()

        // Top uses the given value as is; the other sides add the inset, for example a bottom
        // inset of 48 plus 8 gives 56.
        sourceView.setPadding(
            cutouts.left + start,
            top,
            cutouts.right + end,
            cutouts.bottom + bottom
        )

        return WindowInsetsCompat.CONSUMED
    }

    ViewCompat.setOnApplyWindowInsetsListener(this, ::applyListener)
}

fun View.applyHorizontalPaddingInsets() {
    // Reads only system bar insets, sets left and right padding, and hands children the insets
    // minus those horizontal parts.
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val cutouts = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

        view.setPadding(
            cutouts.left,
            view.paddingTop,
            cutouts.right,
            view.paddingBottom
        )

        windowInsets.inset(
            cutouts.left,
            0,
            cutouts.right,
            0
        )
    }
}

fun View.delayInViewLifecycle(
    durationInMillis: Long,
    block: suspend () -> Unit
): Job? {
    // Returns null when the view has no lifecycle owner in its tree. The job is cancelled with the
    // owner's lifecycle on destroy, so block may never run.
    return findViewTreeLifecycleOwner()?.lifecycle?.coroutineScope?.launch {
        delay(durationInMillis)
        block()
    }
}

fun View.applyPaddingFromInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val cutouts = windowInsets.getImeSystemBarsAndCutoutInsets()

        // Replaces all padding with the insets, dropping any padding set earlier.
        view.setPadding(
            cutouts.left,
            cutouts.top,
            cutouts.right,
            cutouts.bottom
        )

        WindowInsetsCompat.CONSUMED
    }
}

fun View.applyBottomInsetPadding() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val cutouts = windowInsets.getImeSystemBarsAndCutoutInsets()

        // Only the bottom padding changes; children receive the insets without the bottom part.
        view.setPadding(
            view.paddingLeft,
            view.paddingTop,
            view.paddingRight,
            cutouts.bottom
        )

        windowInsets.inset(
            0,
            0,
            0,
            cutouts.bottom
        )
    }
}

fun View.applyHorizontalMarginInsets() {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val cutouts = windowInsets.getImeSystemBarsAndCutoutInsets()
        // Same cast rule as applyMarginInsets: layout params that are not margin params throw.
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams

        lp.leftMargin = cutouts.left
        lp.rightMargin = cutouts.right

        view.layoutParams = lp

        windowInsets.inset(
            cutouts.left,
            0,
            cutouts.right,
            0
        )
    }
}

fun View.applyUniformInsetsPadding(defaultPadding: Int = 0) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val cutouts = windowInsets.getImeSystemBarsAndCutoutInsets()

        // defaultPadding is added on left and right only; top and bottom keep the current padding.
        view.setPadding(
            cutouts.left + defaultPadding,
            view.paddingTop,
            cutouts.right + defaultPadding,
            view.paddingBottom
        )

        windowInsets.inset(
            cutouts.left,
            0,
            cutouts.right,
            0
        )
    }
}

fun View.applyOffsetInsetsPadding(defaultPadding: Int = 0) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insets = windowInsets.getImeSystemBarsAndCutoutInsets()

        // Example: a left inset of 24 plus a defaultPadding of 8 gives a padding of 32; the other
        // sides get the same addition.
        view.setPadding(
            insets.left + defaultPadding,
            insets.top + defaultPadding,
            insets.right + defaultPadding,
            insets.bottom + defaultPadding
        )

        WindowInsetsCompat.CONSUMED
    }
}

/**
 * Does nothing when the parent is null or not a ViewGroup.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun TabLayout.forEachTab(
    action: (tab: TabLayout.Tab, index: Int) -> Unit
) {
    for (index in 0 until tabCount) {
        // requireNotNull throws IllegalArgumentException if an index has no tab; with zero tabs
        // the action never runs.
        val tab = requireNotNull(getTabAt(index))
        action.invoke(tab, index)
    }
}
