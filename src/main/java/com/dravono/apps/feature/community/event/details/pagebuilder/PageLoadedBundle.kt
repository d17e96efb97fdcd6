/*
 * Writes and reads one page-loaded flag in an Android Bundle under a fixed key; a bundle without
 * that key reads as false.
 */
package com.dravono.apps.feature.community.event.details.pagebuilder

import android.os.Bundle

class PageLoadedBundle {

    companion object {
        private const val PAGE_LOADED_KEY = "pageLoaded"
    }

    fun isPageLoaded(bundle: Bundle): Boolean = bundle.getBoolean(PAGE_LOADED_KEY)

    fun toBundle(pageLoadFinished: Boolean): Bundle {
        return Bundle().apply {
            putBoolean(PAGE_LOADED_KEY, pageLoadFinished)
        }
    }
}
