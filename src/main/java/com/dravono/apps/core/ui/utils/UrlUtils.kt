/*
 * Opens a URL with whatever activity handles ACTION_VIEW; when none exists it logs the failure and
 * shows a long toast.
 */
package com.dravono.apps.core.ui.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.dravono.apps.core.common.ErrorLogger
import resources.CommonStrings
import exceptions.OpenUrlException

public fun openUrl(context: Context, url: String) {
  try {
    // Only ActivityNotFoundException is caught; other exceptions propagate.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
  } catch (e: ActivityNotFoundException) {
    ErrorLogger.logError(OpenUrlException(url, e))
    Toast.makeText(context, context.getString(CommonStrings.error_opening_url), Toast.LENGTH_LONG).show()
  }
}
