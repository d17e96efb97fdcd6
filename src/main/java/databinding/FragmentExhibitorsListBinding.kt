/*
 * Gives the exhibitors list screen typed access to its search box, filter row, banner and message
 * texts, and the list itself, all taken from the inflated layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R

/** The views of layout fragment_exhibitors_list. */
class FragmentExhibitorsListBinding private constructor(
    val root: View,
    val searchInput: EditText,
    val filtersContainer: LinearLayout,
    val bannerText: TextView,
    val messageText: TextView,
    val recyclerView: RecyclerView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentExhibitorsListBinding {
            val view = inflater.inflate(R.layout.fragment_exhibitors_list, parent, false)
            // With attachToParent false, parent only lends its layout params. With true, the view
            // is added at once, and parent must then not be null.
            if (attachToParent) parent!!.addView(view)
            return FragmentExhibitorsListBinding(
                view, view.findViewById(R.id.searchInput)!!, view.findViewById(R.id.filtersContainer)!!,
                view.findViewById(R.id.bannerText)!!, view.findViewById(R.id.messageText)!!, view.findViewById(R.id.recyclerView)!!,
            )
        }
    }
}
