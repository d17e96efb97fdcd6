package com.dravono.apps.core.data.repository

import android.content.Context
import locale.ClientLanguage
import java.util.Locale

/** The language the app is shown in: the one set in the app, else the device's. */
class LanguageRepository(private val context: Context) {
    private var appLanguage: ClientLanguage? = null

    fun getCurrentLanguage(): ClientLanguage? = appLanguage
        ?: context.resources.configuration.locales[0]?.let { ClientLanguage(it.language, it.country.ifEmpty { null }) }

    fun setAppLanguage(language: ClientLanguage) {
        appLanguage = language
        Locale.setDefault(Locale(language.languageCode, language.country.orEmpty()))
    }
}
