package com.dravono.apps.core.ui.base

/** A screen that opens some links itself: [handleLink] says whether it did. */
interface LinkHandler {
    fun handleLink(url: String): Boolean
}
