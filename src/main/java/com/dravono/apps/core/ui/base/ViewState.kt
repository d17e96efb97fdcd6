package com.dravono.apps.core.ui.base

/** The state a screen renders. */
interface ViewState
