package com.dravono.apps.core.ui.base.screencontext

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

/**
 * Shows which event or community a screen belongs to: the name of its [ScreenContext], read from the
 * Application, which is a [Source].
 */
object ScreenContextHelper {

    /** Names the event or community of a screen context; the Application implements it. */
    interface Source {
        fun contextName(context: ScreenContext): LiveData<CharSequence>
    }

    fun observe(fragment: Fragment, context: ScreenContext, onSubtitle: (CharSequence) -> Unit) {
        val source = fragment.requireContext().applicationContext as? Source ?: return
        source.contextName(context).observe(fragment.viewLifecycleOwner) { onSubtitle(it) }
    }
}
