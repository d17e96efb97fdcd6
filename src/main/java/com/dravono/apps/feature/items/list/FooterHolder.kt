/*
 * A tile whose whole view is one TextView, tinted with the row's accent color, that calls onSeeAll
 * when tapped.
 */
package com.dravono.apps.feature.items.list

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coloring.Coloring
import com.dravono.apps.R
import com.dravono.apps.core.ui.utils.inflate

/** The "see all" tile after the last product of a row. */
class FooterHolder private constructor(private val text: TextView, private val callbacks: Callbacks) : RecyclerView.ViewHolder(text) {

    interface Callbacks {
        fun onSeeAll()
    }

    fun bind(@Suppress("UNUSED_PARAMETER") position: Int, coloring: Coloring) {
        text.setTextColor(coloring.accentColor)
        // Each bind replaces the previous listener.
        text.setOnClickListener { callbacks.onSeeAll() }
    }

    companion object {
        /**
         * The layout's root must be a TextView, or this cast fails.
         */
        fun create(parent: ViewGroup, callbacks: Callbacks) = FooterHolder(parent.inflate(R.layout.item_see_all_footer) as TextView, callbacks)
    }
}
