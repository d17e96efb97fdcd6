/*
 * Holds one header row of a RecyclerView; create inflates the header layout, whose root must be a
 * TextView, and bind fills in the header's text.
 */
package header

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.R

/** Shows a [HeaderItem]'s text. */
class HeaderViewHolder private constructor(private val title: TextView) : RecyclerView.ViewHolder(title) {

    fun bind(header: HeaderItem, isBookmarkEnabled: Boolean) {
        // Each bind overwrites the text, so a recycled holder never keeps an earlier header's
        // text.
        title.text = header.getText()
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView adds the row itself; the cast throws
         * ClassCastException if the layout's root is not a TextView.
         */
        fun create(parent: ViewGroup) = HeaderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.header_item, parent, false) as TextView
        )
    }
}
