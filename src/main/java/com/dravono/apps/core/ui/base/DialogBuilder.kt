package com.dravono.apps.core.ui.base

/** Builds the app's dialogs in its theme. */
typealias DialogBuilder = androidx.appcompat.app.AlertDialog.Builder
