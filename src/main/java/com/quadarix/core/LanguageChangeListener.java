package com.quadarix.core;

/**
 * Called before the active language switches, with both the old and the new value.
 */
interface LanguageChangeListener {
    /**
     * Notifies that Language is going to change.
     *
     * @param oldLanguage the outgoing language
     * @param newLanguage the incoming language
     */
    void onLanguageWillChange(String oldLanguage, String newLanguage);
}
