package com.dravono.apps.core.ui.base

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The app's confirmation dialogs. */
class FullScreenDialogBuilder(context: Context) : AlertDialog.Builder(context)

/** A dialog in the given theme. */
class ThemedAlertDialogBuilder(context: Context, style: Int) : AlertDialog.Builder(context, style)
