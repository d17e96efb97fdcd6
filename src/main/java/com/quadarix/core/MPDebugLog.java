package com.quadarix.core;

import android.util.Log;

/**
 * The SDK's log front: messages go to android.util.Log under the given tag. Developer mode and
 * render-all are off unless switched on.
 */
public final class MPDebugLog {
    public static final String sGeneralTag = "QuadaRix: ";
    private static boolean developerMode;
    private static boolean renderAll;

    private MPDebugLog() {
    }

    public static boolean isDeveloperMode() {
        return developerMode;
    }

    public static void setDeveloperMode(boolean enabled) {
        developerMode = enabled;
    }

    public static boolean isRenderAll() {
        return renderAll;
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void LogW(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs a failed condition; in developer mode it also throws.
     */
    public static void Assert(boolean condition, String msg) {
        if (!condition) {
            Log.e(sGeneralTag, "Assertion failed: " + msg);
            if (developerMode) {
                throw new AssertionError(msg);
            }
        }
    }
}
