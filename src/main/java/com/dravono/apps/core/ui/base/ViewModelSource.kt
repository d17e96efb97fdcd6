package com.dravono.apps.core.ui.base

import androidx.lifecycle.ViewModel

/** Creates the app's view models with what they are built from; the Application is one. */
interface ViewModelSource {
    fun <T : ViewModel> create(modelClass: Class<T>): T
}
