package app.customfield.edit

import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.customfield.edit.BaseFieldViewHolder.BaseFieldCallbacks
import coloring.Coloring
import com.dravono.apps.core.common.normalize
import com.dravono.apps.core.common.sanitize
import com.dravono.apps.core.ui.adapter.customField.UrlCustomField
import com.dravono.apps.core.ui.utils.addDelayedTextWatcher
import com.dravono.apps.core.ui.utils.addTextChangedCallback
import com.dravono.apps.core.ui.utils.colorStateList
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.colorFromAttr
import databinding.UrlFieldBinding
import resources.ThemeAttrs

class UrlFieldViewHolder private constructor(
    private val binding: UrlFieldBinding,
    callbacks: UrlFieldCallbacks,
) : BaseCustomFieldViewHolder<UrlCustomField>(
  FieldViewRefs(
    label = binding.inputLabel,
    infoButton = binding.disabledInfoButton,
    root = binding.root,
  ),
  callbacks,
) {
  private val editText: EditText = binding.editText

  init {
    // Runs on every change, so the tint follows typing before the delayed publish fires.
    editText.addTextChangedCallback { validateUrl() }
    editText.addDelayedTextWatcher(delay = 250L, onDelayedTextChanged = ::publishUrl)
    editText.setOnFocusChangeListener(::onFocusChanged)
  }

  override fun bind(
    item: UrlCustomField,
    coloring: Coloring,
  ) {
    super.bindCommon(item, coloring)
    editText.hint = item.hint
    editText.setText(item.value)
    editText.isEnabled = item.enabled
    // Validates again after setText so a reused holder applies or drops the tint for the newly
    // bound value.
    validateUrl()
  }

  private fun currentText(): String {
    // Keystroke validation checks the normalized text, and publishText normalizes the delayed
    // text the same way.
    return editText.text.toString().normalize()
  }

  private fun publishUrl(text: CharSequence) {
    publishText(text)
  }

  private fun publishText(text: CharSequence) {
    // Invalid text stops here and onFieldChanged is not called, so "not a url" is never sent;
    // empty text passes and is published.
    if (!validateUrl(text = text.toString().normalize())) return

    fieldCallbacks.onFieldChanged(currentItem().copy(value = text.toString().sanitize()))
  }

  private fun onFocusChanged(
    view: View,
    hasFocus: Boolean,
  ) {
    // Only an empty input gets the prefix, so text already typed is never overwritten on focus.
    if (hasFocus && editText.text.isEmpty()) {
      editText.setText("https://")
    }
  }

  // Tints the input when the text is neither empty nor a web URL
  private fun validateUrl(text: String = currentText()): Boolean {
    val isValid = Patterns.WEB_URL.matcher(text).matches()
    // Empty text counts as acceptable, so clearing the field removes the tint and lets an empty
    // value be published.
    if (isValid || text.isEmpty()) {
      editText.backgroundTintList = null
    } else {
      editText.backgroundTintList = colorStateList(context.colorFromAttr(ThemeAttrs.ACCENT))
    }
    return isValid || text.isEmpty()
  }

  interface UrlFieldCallbacks : BaseFieldCallbacks

  companion object {
    fun create(
      parent: ViewGroup,
      callbacks: UrlFieldCallbacks,
    ): UrlFieldViewHolder {
      val binding = UrlFieldBinding.inflate(
        parent.layoutInflater,
        parent,
        false,
      )
      return UrlFieldViewHolder(binding, callbacks)
    }
  }
}
