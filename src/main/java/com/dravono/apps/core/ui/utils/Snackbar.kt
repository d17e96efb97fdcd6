package com.dravono.apps.core.ui.utils

import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/** A snackbar on [view] showing [message] for [duration] (a Snackbar length), in the colours given. */
fun makeSnackbar(view: View, @StringRes message: Int, duration: Int, @ColorInt backgroundColor: Int, @ColorInt textColor: Int): Snackbar =
    Snackbar.make(view, message, duration)
        .setBackgroundTint(backgroundColor)
        .setTextColor(textColor)
        .setActionTextColor(textColor)
