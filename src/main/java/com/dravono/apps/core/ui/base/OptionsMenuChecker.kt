package com.dravono.apps.core.ui.base

import androidx.fragment.app.FragmentManager

/** Whether an Activity's options menu needs rebuilding: only while a shown fragment puts items in it. */
class OptionsMenuChecker {

    fun shouldInvalidate(fragmentManager: FragmentManager): Boolean =
        fragmentManager.fragments.any { it.isVisible && it.isMenuVisible }
}
