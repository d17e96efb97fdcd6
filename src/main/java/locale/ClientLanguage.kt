package locale

/** A language the app can be shown in: its language code and country, e.g. fr and FR. */
data class ClientLanguage(val languageCode: String, val country: String?)
