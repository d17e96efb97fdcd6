/*
 * Binds a TextItem to a single EditText with a character counter and reports edits through
 * callbacks.onItemChanged. Two listeners are attached once per holder. An immediate one keeps the
 * counter label current, and a debounced one, created with a 300 ms argument, publishes a copy of
 * the bound item with the new text. bind resets the hint, text, length filter, enabled state and
 * counter for each item the holder is reused for.
 */
package app.customfield.edit

import android.view.ViewGroup
import androidx.core.view.isVisible
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.color
import com.dravono.apps.core.ui.utils.inflater
import com.dravono.apps.core.ui.utils.onTextChanged
import com.dravono.apps.core.ui.utils.onTextChangedDebounced
import databinding.TextFieldBinding
import items.TextItem
import resources.CommonColors
import resources.CommonStrings
import coloring.Coloring

class EditTextViewHolder private constructor(
    private val binding: TextFieldBinding,
    callbacks: BaseFieldCallbacks
) : BaseCustomFieldViewHolder<TextItem>(
    FieldViewRefs(binding.inputLabel, binding.disabledInfoButton, binding.root),
    callbacks
) {

    companion object {
        fun create(parent: ViewGroup, callbacks: BaseFieldCallbacks) = EditTextViewHolder(
            binding = TextFieldBinding.inflate(parent.inflater(), parent, false),
            callbacks = callbacks
        )
    }

    private val editText = binding.editText

    init {
        editText.onTextChanged { onTextChanged(it) }
        editText.onTextChangedDebounced(300L) { onTextChangedDebounced(it) }
    }

    private fun onTextChanged(text: CharSequence) {
        updateLimitLabel()
    }

    private fun onTextChangedDebounced(text: CharSequence) {
        publishText(text)
    }

    private fun publishText(text: CharSequence) {
        // Only value is replaced in the copy; all other fields of the bound item are kept.
        val newItem = item.copy(value = text.toString())
        callbacks.onItemChanged(newItem)
    }

    private fun updateLimitLabel() {
        // With a maxLength of 0 or less the label is left unchanged; bind has already hidden it in
        // that case.
        if (item.maxLength > 0) {
            binding.limitLabel.text = context.getString(
                CommonStrings.characterCounter,
                editText.text.length.toString(),
                item.maxLength.toString()
            )
        }
    }

    override fun bind(item: TextItem, coloring: Coloring) {
        super.bindCommon(item, coloring)

        val maxLines = item.maxLength
        val errorColor = context.color(CommonColors.error)
        val lengthInputFilter = LengthInputFilter(maxLines, errorColor, editText, headerViews.label, binding.limitLabel)

        editText.hint = item.placeholder
        // The previous field's length filter is taken off before the text is set, so the value shows as it is
        // kept; this field's limit then holds for what is typed.
        editText.filters = arrayOf()
        editText.setText(item.value)
        editText.filters = arrayOf(lengthInputFilter)
        editText.isEnabled = item.editable
        // The counter shows only for a positive maxLength. For example, maxLength 100 with the
        // value "hello" fills the format with 5 and 100.
        binding.limitLabel.isVisible = item.maxLength > 0
        // The text is filled in even when the label is hidden, using the length of the text just
        // set.
        binding.limitLabel.text = context.getString(
            CommonStrings.characterCounter,
            editText.text.length.toString(),
            item.maxLength.toString()
        )
    }
}
