package com.dravono.apps.core.data

/** The app's stored preferences; the online people list is handed one (no member of it is called yet). */
class PreferencesManager
