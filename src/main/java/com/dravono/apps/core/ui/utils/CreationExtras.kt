/*
 * Copies the given creation extras and sets DEFAULT_ARGS_KEY to an empty Bundle, replacing any
 * arguments the defaults carried.
 */
package com.dravono.apps.core.ui.utils

import android.os.Bundle
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras

fun createExtrasWithSavedState(defaultCreationExtras: CreationExtras): MutableCreationExtras = MutableCreationExtras(defaultCreationExtras).apply {
    set(DEFAULT_ARGS_KEY, Bundle())
}
