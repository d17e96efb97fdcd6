package com.dravono.apps.core.ui.base

import androidx.appcompat.widget.Toolbar

/** A screen with its own toolbar. */
interface ToolbarProvider {
    fun getToolbar(): Toolbar
}
