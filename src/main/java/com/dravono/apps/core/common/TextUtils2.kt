/*
 * Turns an empty text into null; null stays null, and blank text is kept.
 */
package com.dravono.apps.core.common

object TextUtils2 {
    fun nullIfEmpty(text: String?): String? = text?.takeIf { it.isNotEmpty() }
}
