/*
 * Holds the views of the fragment_edit_bio layout, found once after inflation so callers reach
 * them as typed fields instead of looking each one up again.
 */
package com.dravono.apps.feature.people.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.core.ui.compose.components.PageButton
import com.dravono.apps.feature.people.R

/** The views of layout fragment_edit_bio. */
class FragmentEditBioBinding private constructor(
    val root: View,
    val prevPageButton: PageButton,
    val nextPageButton: PageButton,
    val inputLabel: TextView,
    val aboutMeEditText: EditText,
    val aboutMeLimitLabel: TextView,
    val customFieldsHeader: TextView,
    val customFieldExplanation: TextView,
    val customFieldsRecyclerView: RecyclerView,
) {
    companion object {
        /**
         * Inflates without attaching and then adds the view to parent itself when attachToParent
         * is true, so parent must be non-null in that case. Each of the eight ids is looked up and
         * asserted non-null, so a layout missing any of them fails here.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEditBioBinding {
            val view = inflater.inflate(R.layout.fragment_edit_bio, parent, false)
            if (attachToParent) parent!!.addView(view)
            return FragmentEditBioBinding(
                view, view.findViewById(R.id.prevPageButton)!!, view.findViewById(R.id.nextPageButton)!!,
                view.findViewById(R.id.inputLabel)!!, view.findViewById(R.id.aboutMeEditText)!!,
                view.findViewById(R.id.aboutMeLimitLabel)!!, view.findViewById(R.id.customFieldsHeader)!!,
                view.findViewById(R.id.customFieldExplanation)!!, view.findViewById(R.id.customFieldsRecyclerView)!!,
            )
        }
    }
}
