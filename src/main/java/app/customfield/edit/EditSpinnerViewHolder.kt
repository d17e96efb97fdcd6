/*
 * Shows a SpinnerItem as a Spinner whose first row is the item's title, followed by its option
 * labels, and reports the chosen option index through callbacks.onItemChanged. bind refills one
 * ArrayAdapter that lives as long as the holder and selects the stored option. The holder is its
 * own selection listener and shifts adapter positions down by one, so the title row maps to -1.
 */
package app.customfield.edit

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.inflater
import databinding.SpinnerFieldBinding
import items.SpinnerItem
import coloring.Coloring

class EditSpinnerViewHolder private constructor(
    binding: SpinnerFieldBinding,
    callbacks: BaseFieldCallbacks
) : BaseCustomFieldViewHolder<SpinnerItem>(
    FieldViewRefs(binding.inputLabel, binding.disabledInfoButton, binding.root),
    callbacks
), AdapterView.OnItemSelectedListener {

    companion object {
        fun create(parent: ViewGroup, callbacks: BaseFieldCallbacks) = EditSpinnerViewHolder(
            binding = SpinnerFieldBinding.inflate(parent.inflater(), parent, false),
            callbacks = callbacks
        )
    }

    private val spinner: Spinner = binding.spinner
    /**
     * Created once per holder and reused across binds; bind clears it before adding the new rows.
     */
    private val adapter: ArrayAdapter<String> =
        ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item)

    init {
        spinner.adapter = adapter
        spinner.onItemSelectedListener = this
    }

    // Position 0 holds the title, so options start at position 1.
    private fun publishSelection(position: Int) {
        // For example, picking position 2 stores option index 1, and picking the title row stores
        // -1.
        val newItem = item.copy(selectedOption = position - 1)
        callbacks.onItemChanged(newItem)
    }

    override fun bind(item: SpinnerItem, coloring: Coloring) {
        super.bindCommon(item, coloring)

        // The title goes first so that adapter positions line up with the offset of one in
        // publishSelection.
        val newOptions = mutableListOf(item.title)
        newOptions.addAll(item.options.map { it.label })
        adapter.clear()
        adapter.addAll(newOptions)

        spinner.isEnabled = item.editable

        // A stored index of -1 or lower maps to position 0, the title row; index 0 maps to
        // position 1.
        val selection = item.selectedOption.plus(1).coerceAtLeast(0)
        spinner.setSelection(selection, false)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        publishSelection(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // With nothing selected, the item is published with selectedOption -1, the same as
        // choosing the title row.
        publishSelection(0)
    }
}
