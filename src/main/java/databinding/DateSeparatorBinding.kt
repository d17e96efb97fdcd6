/*
 * Wraps the inflated date separator layout and gives typed access to its day label and to the
 * spaces above and below it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dravono.apps.R

/** The views of layout date_separator: the label of a day. */
class DateSeparatorBinding private constructor(
    val root: LinearLayout,
    val dateText: TextView,
    val topSpace: View,
    val bottomSpace: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DateSeparatorBinding =
            bind(inflater.inflate(R.layout.date_separator, parent, false).also { if (attachToParent) parent!!.addView(it) })

        /**
         * The root must be a LinearLayout and every id must be present, or the cast or the !!
         * throws.
         */
        fun bind(view: View) = DateSeparatorBinding(
            view as LinearLayout,
            view.findViewById(R.id.dateText)!!,
            view.findViewById(R.id.topSpace)!!,
            view.findViewById(R.id.bottomSpace)!!,
        )
    }
}
