/*
 * Binds a NumberItem to a text field with plus and minus buttons and reports edits through
 * callbacks.onItemChanged. The buttons only rewrite the field's text. A debounced text listener,
 * created with a 300 ms argument, turns the text into an Int on a copy of the bound item, so
 * button steps reach the callbacks only through that listener.
 */
package app.customfield.edit

import android.view.View
import android.view.ViewGroup
import com.dravono.apps.core.ui.utils.inflater
import com.dravono.apps.core.ui.utils.onTextChangedDebounced
import databinding.NumberFieldBinding
import items.NumberItem
import coloring.Coloring

class EditNumberViewHolder private constructor(
    private val binding: NumberFieldBinding,
    callbacks: BaseFieldCallbacks
) : BaseCustomFieldViewHolder<NumberItem>(
    FieldViewRefs(binding.inputLabel, binding.disabledInfoButton, binding.root),
    callbacks
) {

    companion object {
        fun create(parent: ViewGroup, callbacks: BaseFieldCallbacks) = EditNumberViewHolder(
            binding = NumberFieldBinding.inflate(parent.inflater(), parent, false),
            callbacks = callbacks
        )
    }

    private val editText = binding.editText

    init {
        binding.incrementButton.setOnClickListener(this::onIncrementClick)
        binding.decrementButton.setOnClickListener(this::onDecrementClick)
        editText.onTextChangedDebounced(300L) { onTextDebounced(it) }
    }

    private fun onIncrementClick(v: View) {
        stepValue(1)
    }

    private fun onDecrementClick(v: View) {
        stepValue(-1)
    }

    private fun onTextDebounced(text: CharSequence) {
        publishValue(text.toString())
    }

    private fun stepValue(valueToAddToCurrent: Int) {
        // Text that does not parse, such as an empty field, "-" or a number too large for an Int,
        // counts as 0. So pressing plus on an empty field gives 1.
        val value = editText.text.toString().toIntOrNull() ?: 0
        editText.setText((value + valueToAddToCurrent).toString())
    }

    private fun publishValue(value: String) {
        // Text that does not parse is published as null rather than as the previous value; for
        // example "12" gives 12 and "" gives null.
        val newItem = item.copy(value = value.toIntOrNull())
        callbacks.onItemChanged(newItem)
    }

    override fun bind(item: NumberItem, coloring: Coloring) {
        super.bindCommon(item, coloring)

        editText.hint = item.placeholder
        // A null value clears the field, because setText receives null.
        editText.setText(item.value?.toString())
        // The one editable flag enables or disables both buttons and the field together, so a
        // locked field cannot be stepped either.
        listOf(binding.incrementButton, binding.decrementButton, editText).forEach {
            it.isEnabled = item.editable
        }
    }
}
