package com.dravono.apps.feature.chat.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout sticky_date: the label of the day being read, over the list. */
class StickyDateBinding private constructor(
    val root: FrameLayout,
    val text: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): StickyDateBinding =
            bind(inflater.inflate(R.layout.sticky_date, parent, false).also { if (attachToParent) parent!!.addView(it) })

        fun bind(view: View) = StickyDateBinding(
            view as FrameLayout,
            view.findViewById(R.id.text)!!,
        )
    }
}
