package com.dravono.apps.core.common

import android.util.Log

/**
 * Records errors the app handles but wants to know about.
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    fun logError(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }
}
