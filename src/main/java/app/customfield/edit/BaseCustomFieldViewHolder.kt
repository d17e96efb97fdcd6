package app.customfield.edit

import android.view.View
import android.widget.TextView
import coloring.Coloring
import com.dravono.apps.core.ui.adapter.customField.CustomField

/** The views every field editor shows above its input: the field's title and the info button of a field one cannot edit. */
data class FieldViewRefs(val label: TextView, val infoButton: View, val root: View)

/** A field editor under its title. */
abstract class BaseCustomFieldViewHolder<T : CustomField>(protected val headerViews: FieldViewRefs, callbacks: BaseFieldCallbacks) :
    BaseFieldViewHolder<T>(headerViews.root, callbacks) {

    /** Binds the field and shows its title. */
    protected fun bindCommon(item: T, coloring: Coloring) {
        super.bind(item, coloring)
        headerViews.label.text = item.title
    }
}
