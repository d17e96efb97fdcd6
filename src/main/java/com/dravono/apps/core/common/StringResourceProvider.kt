package com.dravono.apps.core.common

import android.content.res.Resources
import androidx.annotation.StringRes

/**
 * Reads string resources for code that holds no Context, such as view models.
 */
class StringResourceProvider(private val resources: Resources) {

    fun getString(@StringRes id: Int): String = resources.getString(id)

    fun get(@StringRes id: Int): String = getString(id)
}
