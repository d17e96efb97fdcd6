/*
 * Maps between backend language codes and the app's languages by case-insensitive code matching.
 */
package com.dravono.apps.android.ui.me

import language.BackendLanguage
import locale.ClientLanguage

/** Between the backend's language codes (EN, FR, …) and the app's languages. */
object LanguageMapper {
    fun fromBackendCode(code: String): BackendLanguage? = BackendLanguage.entries.firstOrNull { it.backendCode.equals(code, true) }

    fun fromClientLanguage(language: ClientLanguage): BackendLanguage? =
        BackendLanguage.entries.firstOrNull { it.languageCode.equals(language.languageCode, true) }

    /**
     * Null for a null language, or for one that has no backend match.
     */
    fun toBackendCode(language: ClientLanguage?): String? = language?.let(::fromClientLanguage)?.backendCode
}
