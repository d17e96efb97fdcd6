/*
 * Shows a styled snackbar on a view whose action button runs a caller-supplied callback;
 * invokeActionButton ignores the clicked view and only calls it.
 */
package com.dravono.apps.core.ui.utils

import android.view.View
import androidx.core.content.ContextCompat
import resources.CommonColors
import resources.CommonStrings

public object SnackbarHelper {

  private fun invokeActionButton(onActionButtonClicked: () -> Unit, view: View) {
    onActionButtonClicked()
  }

  public fun showSnackbarWithAction(view: View, onActionButtonClicked: () -> Unit) {
    // Message, action label and colors all come from shared resources, so callers differ only in
    // the view and callback.
    makeSnackbar(
        view,
        CommonStrings.snackbar_message,
        0,
        ContextCompat.getColor(view.context, CommonColors.snackbar_background),
        ContextCompat.getColor(
            view.context, CommonColors.snackbar_text))
        .setAction(
            CommonStrings.snackbar_action
        ) { v -> invokeActionButton(onActionButtonClicked, v) }
        .show()
  }
}
