package app.customfield.edit

import android.view.View
import com.dravono.apps.core.ui.adapter.customField.CustomField
import recycler.BaseViewHolder

/** The holder of a profile field's editor: it reports each change of the bound field to its [callbacks]. */
abstract class BaseFieldViewHolder<T : CustomField>(view: View, protected open val callbacks: BaseFieldCallbacks) : BaseViewHolder<T>(view) {

    protected val fieldCallbacks: BaseFieldCallbacks get() = callbacks

    /** The field bound last. */
    protected val item: T get() = boundItem()!!

    protected fun currentItem(): T = item

    /** What an editor reports: a field as changed by the user. */
    interface BaseFieldCallbacks {
        fun onItemChanged(item: CustomField)
        fun onFieldChanged(field: CustomField)
    }
}
