/*
 * Shows one editor row per custom field. Each item's runtime class picks a view type, that type
 * picks the holder to create, and the holder is bound with the item and the adapter's coloring.
 * Holders get the adapter itself as their callbacks, and every edit or file pick they report is
 * passed on to the one Listener.
 */
package customfieldui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.customfield.edit.BaseFieldViewHolder
import app.customfield.edit.EditNumberViewHolder
import app.customfield.edit.EditSpinnerViewHolder
import app.customfield.edit.EditTagsViewHolder
import app.customfield.edit.EditTextViewHolder
import app.customfield.edit.LimitedTextViewHolder
import app.customfield.edit.MediaCustomFieldViewHolder
import app.customfield.edit.UrlFieldViewHolder
import coloring.Coloring
import com.dravono.apps.core.ui.adapter.customField.CustomField
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import com.dravono.apps.core.ui.adapter.customField.TextCustomField
import com.dravono.apps.core.ui.adapter.customField.UrlCustomField
import items.NumberItem
import items.SpinnerItem
import items.TagsItem
import items.TextItem
import recycler.BaseAdapter

/** The editors of a profile's custom fields, each of its kind (display-only fields, such as ratings, are not given to it). */
class CustomFieldAdapter(private val listener: Listener) :
    BaseAdapter<CustomField, BaseFieldViewHolder<CustomField>>(), MediaCustomFieldViewHolder.MediaFieldCallbacks,
    UrlFieldViewHolder.UrlFieldCallbacks {

    /**
     * A class's position in this list is its view type; for example, a TagsItem is type 2. indexOf
     * compares exact runtime classes, so an item's own class must be listed here, and a subclass
     * of a listed type is not matched.
     */
    private val kinds = listOf(
        NumberItem::class, SpinnerItem::class, TagsItem::class, TextItem::class,
        TextCustomField::class, UrlCustomField::class, MediaCustomField::class,
    )

    fun updateColoring(coloring: Coloring) = setColoring(coloring)

    override fun getItemViewType(position: Int) = kinds.indexOf(items[position]::class)

    /**
     * The cast holds because a holder is only ever bound with items whose class chose its view
     * type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFieldViewHolder<CustomField> = when (kinds[viewType]) {
        // Only the last kind, MediaCustomField, reaches the else branch below.
        NumberItem::class -> EditNumberViewHolder.create(parent, this)
        SpinnerItem::class -> EditSpinnerViewHolder.create(parent, this)
        TagsItem::class -> EditTagsViewHolder.create(parent, this)
        TextItem::class -> EditTextViewHolder.create(parent, this)
        TextCustomField::class -> LimitedTextViewHolder.create(parent, this)
        UrlCustomField::class -> UrlFieldViewHolder.create(parent, this)
        else -> MediaCustomFieldViewHolder.create(parent, this)
    } as BaseFieldViewHolder<CustomField>

    override fun onBindViewHolder(holder: BaseFieldViewHolder<CustomField>, position: Int) = holder.bind(items[position], coloring)

    /**
     * Edits reported through this method and through onFieldChanged both reach the listener as
     * onFieldEdited.
     */
    override fun onItemChanged(item: CustomField) = listener.onFieldEdited(item)

    override fun onFieldChanged(field: CustomField) = listener.onFieldEdited(field)

    override fun onSelectFile(field: MediaCustomField) = listener.onUploadFieldSet(field)

    interface Listener {
        fun onFieldEdited(field: CustomField)
        fun onUploadFieldSet(field: MediaCustomField)
    }
}
