/*
 * Runs a lambda on each ViewPager2 page selection, after the super call, dropping the position.
 */
package com.dravono.apps.core.ui.utils

import androidx.viewpager2.widget.ViewPager2

class PageSelectedCallback(
    private val onPageSelected: () -> Unit
) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        onPageSelected.invoke()
    }
}
