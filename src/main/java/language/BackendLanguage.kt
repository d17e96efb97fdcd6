package language

import androidx.annotation.StringRes
import strings.R

/** The languages the backend keeps for a user, with the app's language and country for each. */
enum class BackendLanguage(
    val backendCode: String,
    val languageCode: String,
    val languageCountry: String,
    @StringRes val languageNameRes: Int,
) {
    ENGLISH("EN", "en", "GB", R.string.language_english),
    FRENCH("FR", "fr", "FR", R.string.language_french),
    GERMAN("DE", "de", "DE", R.string.language_german),
    SPANISH("ES", "es", "ES", R.string.language_spanish),
}

/** Whether an app language change is under way (asked for, not yet done). */
class LanguageActionsRepository {
    var isAppLanguageChanging = false
}
