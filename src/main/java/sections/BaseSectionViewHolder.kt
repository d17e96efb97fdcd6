package sections

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import coloring.SessionColoring
import com.dravono.apps.AppComponent
import com.dravono.apps.EventApplication

/** A holder of one section of a session's page, bound to it in the session's colours; the last item bound stays readable. */
abstract class BaseSectionViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private var item: T? = null

    fun boundItem(): T? = item

    open fun bind(item: T, coloring: SessionColoring) {
        this.item = item
    }

    /** The adapter let go of the holder's view. */
    open fun onRecycled() = Unit

    protected fun appComponent(): AppComponent = (itemView.context.applicationContext as EventApplication).appComponent
}
