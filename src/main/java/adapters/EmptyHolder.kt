package adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row that only shows its layout (a loading or placeholder row). */
class EmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind() = Unit
}
