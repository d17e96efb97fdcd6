package com.dravono.apps.core.ui.base

import androidx.lifecycle.ViewModel

/** An Activity that shows a list screen's title and context subtitle in its toolbar. */
interface ListHost {
    fun setToolbarLabel(label: String)
    fun setContextSubtitle(subtitle: CharSequence)
}

/** The state of a screen that only hosts a list: it has nothing of its own to render. */
object ListState : ViewState

/** The view model of a screen that only hosts a list. */
class ListViewModel : ViewModel()
