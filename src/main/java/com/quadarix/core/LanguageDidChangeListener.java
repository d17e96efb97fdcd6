/*
 * Notified with the new and the previous language after a change.
 */
package com.quadarix.core;

interface LanguageDidChangeListener
{
    void onLanguageDidChange( String newLanguage, String previousLanguage );
}
