package com.quadarix.core;

/**
 * The SDK's version, as the build names it.
 */
public final class MPSDKVersion {
    private MPSDKVersion() {
    }

    public static String getSDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getSDKVersionCode() {
        return BuildConfig.VERSION_CODE;
    }
}
