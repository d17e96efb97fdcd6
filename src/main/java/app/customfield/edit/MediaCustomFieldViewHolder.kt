/*
 * Shows a media custom field as Compose content themed with the bound coloring, and turns its user
 * actions into field changes. Upload requests go straight to onSelectFile, while an update request
 * opens a two-option dialog that either selects a new file or deletes the current one. Deleting
 * reports a copy of the field with a null value through onFieldChanged.
 */
package app.customfield.edit

import android.view.ViewGroup
import app.customfield.edit.BaseFieldViewHolder.BaseFieldCallbacks
import coloring.Coloring
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import com.dravono.apps.core.ui.base.DialogBuilder
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.layoutInflater
import com.dravono.apps.core.ui.utils.showToast
import databinding.MediaFieldBinding
import resources.CommonStrings
import theme.ColoredTheme

class MediaCustomFieldViewHolder private constructor(
    private val binding: MediaFieldBinding,
    override val callbacks: MediaFieldCallbacks,
) : BaseFieldViewHolder<MediaCustomField>(binding.composeView, callbacks) {

  override fun bind(
    item: MediaCustomField,
    coloring: Coloring,
  ) {
    super.bind(item, coloring)
    // The content is set again on each bind, so the lambdas capture the item and coloring just
    // bound.
    binding.composeView.setContent {
      ColoredTheme(coloring = coloring) {
        MediaFieldContent(
          field = item,
          onRequestUpdate = ::requestPhotoUpdate,
          onRequestUpload = callbacks::onSelectFile,
          onDelete = ::deleteFile,
          onShowHint = { context.showToast(CommonStrings.HINT) },
        )
      }
    }
  }

  private fun requestPhotoUpdate(field: MediaCustomField) {
    val options = arrayOf(
      context.getString(CommonStrings.REPLACE_FILE),
      context.getString(CommonStrings.DELETE_FILE)
    )
    DialogBuilder(context)
      .setItems(options) { dialog, which ->
        // Option 0 picks a new file, option 1 removes the current one
        when (which) {
          0 -> callbacks.onSelectFile(field)
          1 -> deleteFile(field)
        }
      }
      .show()
  }

  private fun deleteFile(field: MediaCustomField) {
    // A null value stands for no file; the rest of the field is copied unchanged.
    val updated = field.copy(value = null)
    fieldCallbacks.onFieldChanged(updated)
  }

  companion object {
    fun create(
      parent: ViewGroup,
      callbacks: MediaFieldCallbacks
    ): MediaCustomFieldViewHolder {
      val binding = MediaFieldBinding.inflate(
          parent.layoutInflater,
          parent, false
      )

      return MediaCustomFieldViewHolder(binding, callbacks)
    }
  }

  /**
   * Adds file selection to the base callbacks; it is called both for a direct upload and for the
   * replace option of the dialog.
   */
  interface MediaFieldCallbacks : BaseFieldCallbacks {
    fun onSelectFile(field: MediaCustomField)
  }
}
