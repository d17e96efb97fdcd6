/*
 * Renders an editable text custom field with an optional character counter and reports edits back
 * through the field callbacks. Binding installs a new LengthInputFilter built from the item's
 * characterLimit, then fills the hint, value, enabled state and counter label. Each change
 * refreshes the counter at once, while a delayed watcher publishes the text as a copy of the
 * current item through onFieldChanged. Instances come only from create, since the constructor is
 * private.
 */
package app.customfield.edit

import android.text.InputFilter
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.isVisible
import app.customfield.edit.BaseFieldViewHolder.BaseFieldCallbacks
import coloring.Coloring
import com.dravono.apps.core.ui.adapter.customField.TextCustomField
import com.dravono.apps.core.ui.utils.addDelayedTextWatcher
import com.dravono.apps.core.ui.utils.addTextChangedCallback
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.colorFromAttr
import databinding.TextFieldBinding
import resources.CommonStrings
import resources.ThemeAttrs

class LimitedTextViewHolder private constructor(
    private val binding: TextFieldBinding,
    callbacks: BaseFieldCallbacks,
) : BaseCustomFieldViewHolder<TextCustomField>(
  FieldViewRefs(
    label = binding.inputLabel,
    infoButton = binding.disabledInfoButton,
    root = binding.root,
  ),
  callbacks,
) {
  private val editText: EditText = binding.editText
  private val maxLength = context.colorFromAttr(ThemeAttrs.ACCENT)

  /**
   * Listeners are attached once per holder, not per bind, so a recycled holder keeps a single pair
   * of watchers across items.
   */
  init {
    editText.addTextChangedCallback(onTextChanged = ::onTextChanged)
    editText.addDelayedTextWatcher(delay = 300L, onDelayedTextChanged = ::onDelayedTextChanged)
  }

  override fun bind(
    item: TextCustomField,
    coloring: Coloring,
  ) {
    super.bindCommon(item, coloring)
    // A new filter on each bind ties the limit, the label views and the edit text to the item now
    // shown.
    val filters = arrayOf<InputFilter>(
      LengthInputFilter(
        max = item.characterLimit,
        color = maxLength,
        fields = arrayOf(binding.inputLabel, binding.limitLabel),
        view = editText,
      )
    )
    editText.hint = item.hint
    // The filters go first, so the value is not cut to the previous item's limit.
    editText.filters = filters
    editText.setText(item.value)
    editText.isEnabled = item.enabled
    // A limit of zero or less hides the counter; with a value of "abc" and a limit of 10, the
    // counter string gets 3 and 10.
    binding.limitLabel.isVisible = item.characterLimit > 0
    binding.limitLabel.text = context.getString(
      CommonStrings.characterCounter,
      editText.text.length.toString(),
      item.characterLimit.toString(),
    )
  }

  private fun onTextChanged(text: CharSequence) {
    updateLimitLabel()
  }

  private fun onDelayedTextChanged(text: CharSequence) {
    publishText(text)
  }

  private fun publishText(text: CharSequence) {
    // Only the value changes; every other property of the current item is kept in the copy passed
    // to onFieldChanged.
    fieldCallbacks.onFieldChanged(currentItem().copy(value = text.toString()))
  }

  private fun updateLimitLabel() {
    // Skipped when the limit is zero or less, matching the label that bind hides.
    if (currentItem().characterLimit > 0) {
      binding.limitLabel.text = context.getString(
        CommonStrings.characterCounter,
        editText.text.length.toString(),
        currentItem().characterLimit.toString(),
      )
    }
  }

  companion object {
    fun create(
      parent: ViewGroup,
      callbacks: BaseFieldCallbacks,
    ): LimitedTextViewHolder {
      val binding = TextFieldBinding.inflate(
        parent.layoutInflater,
        parent,
        false,
      )
      return LimitedTextViewHolder(binding, callbacks)
    }
  }
}
