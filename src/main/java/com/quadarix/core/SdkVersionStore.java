package com.quadarix.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helper for persisting the current SDK version and API key validity.
 *
 */
abstract class SdkVersionStore {

    /**
     * This executor is created lazily by getExecutor and reused for all later version writes.
     */
    static BackgroundExecutor executor;

    /**
     * Check if the current QuadaRix Android SDK version is newer than the one
     * currently persisted in SharedPreferences.
     *
     * @param context      current application context.
     * @param sdkName      current SDK version name.
     * @param sdkVersionCode  current SDK version code.
     * @return             true if current SDK version is newer than the persisted one. Else false.
     */
    static boolean hasSdkVersionChanged(final Context context, String sdkName, final int sdkVersionCode) {
        final SharedPreferences prefs = getPreferences(context);
        final String prevSdkName = prefs.getString("MISDKVersion", null);
        final int prevSdkVersionCode = prefs.getInt("MISDKVersionCode", 0);
        // This is false on first run, when nothing is stored. It is also false for the same name
        // or for a version code that is not higher. For example, stored 5 and current 6 with a
        // different name gives true, while current 4 gives false. The stored name must be present
        // before contentEquals is called.
        return prevSdkName != null && prevSdkVersionCode != 0 && !prevSdkName.contentEquals(sdkName) && sdkVersionCode > prevSdkVersionCode;
    }

    /**
     * Check if the given API key is considered valid.
     *
     * @param context current application context.
     * @param apiKey  the API key to look up.
     * @return false if the key has been stored as invalid. Else true.
     */
    static boolean isApiKeyValid(final Context context, String apiKey) {
        final SharedPreferences prefs = getPreferences(context);
        // The stored flag is per key. A key with no stored entry counts as valid.
        final boolean isValid = prefs.getBoolean("APIKeyValidity_" + apiKey, true);
        return isValid;
    }

    static SharedPreferences getPreferences(final Context context) {
        return context.getSharedPreferences("com.quadarix.core.SettingsSharedPreferences", Context.MODE_PRIVATE);
    }

    private static BackgroundExecutor getExecutor() {
        if (executor == null) {
            executor = new BackgroundExecutor();
        }
        return executor;
    }

    /**
     * Persist the current QuadaRix Android SDK version to SharedPreferences.
     *
     * @param context current application context.
     * @param sdkName current SDK version name.
     * @param sdkVersionCode current SDK version code.
     */
    static void saveSdkVersionAsync(final Context context, String sdkName, int sdkVersionCode) {
        // The write runs off the caller's thread, so a version check made right after this call
        // may still see the previous values.
        getExecutor().execute(() -> writeSdkVersion(context, sdkName, sdkVersionCode));
    }

    private static void writeSdkVersion(Context context, String sdkName, int sdkVersionCode) {
        final SharedPreferences.Editor prefsEditor = getPreferences(context).edit();
        prefsEditor.putString("MISDKVersion", sdkName);
        prefsEditor.putInt("MISDKVersionCode", sdkVersionCode);
        // apply() updates the in-memory preferences and writes to disk in the background.
        prefsEditor.apply();
    }
}
