package com.quadarix.core;

import com.quadarix.core.errors.MIError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps track of the current language and notifies listeners when it changes. Languages must be available in the solution.
 */
class LanguageManager {

    /**
     * Set when getInstance first creates the instance and never cleared by reset, so
     * isInstanceCreated stays true after a reset.
     */
    private static boolean initialized = false;

    private final List<LanguageDidChangeListener> didChangeListeners;
    private final List<LanguageChangeListener> willChangeListeners;

    /**
     * Ensures only one QuadaRix ready listener is registered for queued changes at a time.
     */
    private boolean languageChangeQueued;

    private static LanguageManager instance;

    private MPSolution solution;

    private String currentLanguage;

    // A requested language that could not be applied yet. It gets applied once the solution is available,
    // or replaced by the solution's default language if it isn't available.
    private String pendingLanguage;

    /**
     * solution is always null here, so only the else branch runs. The OS default language becomes
     * pending, and setLanguage queues it until a solution is set.
     */
    private LanguageManager() {
        this.currentLanguage = null;
        this.solution = null;
        this.pendingLanguage = null;
        this.didChangeListeners = new ArrayList<>();
        this.willChangeListeners = new ArrayList<>();
        this.languageChangeQueued = false;

        String initialLanguage;

        if (this.solution != null) {
            //  If the language manager has a solution, change language to either the pending language
            //  or to the default language of the solution.

            if (this.hasPendingLanguage()) {
                final String requestedLanguage = this.pendingLanguage;
                initialLanguage = this.solution.hasLanguage(requestedLanguage) ? requestedLanguage : null;
            } else {
                initialLanguage = null;
            }

            if (initialLanguage == null) {
                // Apply the solution's default language
                initialLanguage = this.solution.getDefaultLanguage();
            }

            // Clear the pending language since it will get applied in the call to setLanguage or was not available.
            this.pendingLanguage = null;
        } else {
            //  No solution has been set. Check if a language has been requested. Otherwise use OS default and use it as a pending language.
            if (this.hasPendingLanguage()) {
                initialLanguage = this.pendingLanguage;
            } else {
                initialLanguage = Locale.getDefault().getLanguage();
                this.pendingLanguage = initialLanguage;
            }
        }

        if (initialLanguage != null) {
            //  Set the initial language.
            this.setLanguage(initialLanguage);
        } else {
            //  No viable language can be found. Fall back to English as the pending language.
            this.pendingLanguage = "en";
        }
    }

    static String getFallbackLanguage() {
        return "en";
    }

    static LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
            initialized = true;
        }
        return instance;
    }

    static boolean isInstanceCreated() {
        return initialized;
    }

    /**
     * The current language, or the fallback before any manager exists.
     */
    static String getLanguage() {
        return isInstanceCreated() ? getInstance().getCurrentLanguage() : getFallbackLanguage();
    }

    /**
     * The next getInstance builds a fresh manager, and the old listeners are not carried over.
     */
    static void reset() {
        instance = null;
    }

    // Getters and setters, listeners.
    List getAvailableLanguages() {
        if (this.getSolution() == null) {
            MPDebugLog.LogW(TAG, "Solution has not been set on the MPLanguageManager - No available languages");
            return null;
        }

        if (this.getSolution().getAvailableLanguages() != null) {
            return CollectionUtils.unmodifiableList(this.getSolution().getAvailableLanguages());
        }

        return null;
    }

    /**
     * Falls back to the pending language, then English, so this never returns null.
     */
    String getCurrentLanguage() {
        if (this.currentLanguage != null) {
            return this.currentLanguage;
        } else if (this.pendingLanguage != null) {
            return this.pendingLanguage;
        }

        // If both currentLang and pendingLang are not set, return the fallback language.

        return "en";
    }

    String getSolutionDefaultLanguage() {
        if (this.getSolution() == null) {
            MPDebugLog.LogW(TAG, "Solution has not been set on the MPLanguageManager - No default language");
            return null;
        }

        return this.getSolution().getDefaultLanguage();
    }

    /**
     * A listener that is already registered is not added again.
     */
    void addWillChangeListener(LanguageChangeListener listener) {
        if (!this.willChangeListeners.contains(listener)) {
            this.willChangeListeners.add(listener);
        }
    }

    void addDidChangeListener(LanguageDidChangeListener listener) {
        if (!this.didChangeListeners.contains(listener)) {
            this.didChangeListeners.add(listener);
        }
    }

    // Actions.

    /**
     * Applies the pending language, or the solution's default language if the pending one isn't available.
     */
    void applyPendingLanguage() {
        final boolean hasPendingLanguage = this.pendingLanguage != null;
        if (!hasPendingLanguage) {
            return;
        }

        final boolean hasSolution = this.solution != null;
        final boolean validLanguage = hasSolution && this.isLanguageAvailable(this.pendingLanguage);
        if (validLanguage) {
            this.setLanguage(this.pendingLanguage);
            return;
        }

        if (this.solution != null && this.solution.getDefaultLanguage() != null) {
            this.setLanguage(this.solution.getDefaultLanguage());
            return;
        }

        this.setLanguage("en");
    }

    boolean setLanguage(String language) {
        return this.changeLanguage(this.currentLanguage, language);
    }

    // Internal methods!
    private boolean changeLanguage(String currentLanguage, String requestedLanguage) {

        // The same language, ignoring case, counts as success and notifies no one.
        if (currentLanguage != null && currentLanguage.equalsIgnoreCase(requestedLanguage)) {
            return true;
        }

        // While syncing or without a solution, the request only becomes pending and false is
        // returned. Only the first queued request registers a ready listener, and that listener
        // applies the language pending then.
        if (!this.canChangeLanguage()) {
            this.pendingLanguage = requestedLanguage;
            MPDebugLog.LogI(TAG, "Queing a language change: " + requestedLanguage);
            if (!this.languageChangeQueued) {
                this.languageChangeQueued = true;
                QuadaRix.addOnQuadaRixReadyListener((result) -> this.onLanguageLoaded(requestedLanguage, result));
            }
            return false;
        }

        // Before any language has been applied, the pending language is reported to listeners as
        // the old one.
        if (this.pendingLanguage != null && currentLanguage == null) {
            currentLanguage = this.pendingLanguage;
            this.pendingLanguage = requestedLanguage;
        }

        // Lower-cased with Locale.ROOT so the stored code does not depend on the device locale.
        final String lang = requestedLanguage.toLowerCase(Locale.ROOT);

        if (this.isLanguageAvailable(lang)) {

            // Will-change listeners run while the old language is still current. Did-change
            // listeners run after current is set and pending is cleared.
            this.notifyWillChange(currentLanguage, lang);

            this.currentLanguage = lang;

            this.pendingLanguage = null;

            this.notifyDidChange(lang, currentLanguage);

            return true;
        } else {
            MPDebugLog.LogW(TAG, "Language wasn't changed due to invalid language");
            return false;
        }
    }

    private void notifyWillChange(String currentLanguage, String languageToChangeTo) {

        // Iterates over a copy, so a listener may add listeners during notification without a
        // ConcurrentModificationException.
        final List<LanguageChangeListener> ls = new ArrayList<>(this.willChangeListeners);

        for (LanguageChangeListener listener : ls) {
            if (listener != null) {
                listener.onLanguageWillChange(currentLanguage, languageToChangeTo);
            }
        }
    }

    private void notifyDidChange(String newLanguage, String oldLanguage) {

        final List<LanguageDidChangeListener> ls = new ArrayList<>(this.didChangeListeners);

        for (LanguageDidChangeListener listener : ls) {
            if (listener != null) {
                listener.onLanguageDidChange(newLanguage, oldLanguage);
            }
        }
    }

    private boolean isLanguageAvailable(String language) {
        // Only check language for validness if the format is valid.
        if (language.length() < 2) {
            MPDebugLog.LogW(TAG, "Language format not valid");
            return false;
        }

        // Only check for validness if the available languages are initiated.
        if (this.solution != null && this.solution.getAvailableLanguages() != null) {
            for (String availableLanguage : this.solution.getAvailableLanguages()) {
                if (language.equalsIgnoreCase(availableLanguage)) {
                    return true;
                }
            }

            MPDebugLog.LogW(TAG, "Language not available for solution");
        }

        return false;
    }

    /**
     * The queued flag is cleared only on success, before the pending language is set, so that a
     * request that has to wait for another sync queues anew. An error leaves it set, so later
     * requests register no new ready listener.
     */
    private void onLanguageLoaded(final String requestedLanguage, MIError result) {
        if (result == null && this.languageChangeQueued) {
            this.languageChangeQueued = false;
            // The language pending now: one asked for while this listener waited replaces the one that queued it.
            if (this.pendingLanguage != null) {
                this.setLanguage(this.pendingLanguage);
            }
        }
    }

    private boolean hasPendingLanguage() {
        return this.pendingLanguage != null;
    }

    private boolean canChangeLanguage() {
        MPDebugLog.LogI(TAG, "Is Synchronizing : " + QuadaRix.isSyncInProgress() + " Has solution: " + (solution != null));
        return !QuadaRix.isSyncInProgress() && solution != null;
    }

    // Getters and setters
    String getPendingLanguage() {
        return this.pendingLanguage;
    }

    /**
     * solution must not be null because its default language is read at once. With no language
     * applied yet, the default is applied unless one is pending, in which case the pending
     * language is tried first.
     */
    void setSolution(MPSolution solution) {
        this.solution = solution;

        final String solutionDefaultLanguage = this.solution.getDefaultLanguage();

        if (solutionDefaultLanguage != null && this.currentLanguage == null && this.pendingLanguage == null) {
            this.changeLanguage(null, solutionDefaultLanguage);
        } else if (this.currentLanguage == null && this.pendingLanguage != null) {
            this.applyPendingLanguage();
        }
    }

    MPSolution getSolution() {
        return this.solution;
    }

    private static final String TAG = "g1";
}
