package com.lannelio.fplan.views.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import com.lannelio.fplan.views.FplanWebView;

public final class WebViewUtils {
    private static final int LOCATION_REQUEST_CODE = 52;

    private WebViewUtils() {
    }

    /**
     * A WebView for the plan page: scripts, storage and geolocation on, and local files readable
     * for plans unpacked on the device.
     */
    public static FplanWebView createWebView(Context context) {
        FplanWebView webView = new FplanWebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        return webView;
    }

    public static boolean hasLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for location through the Activity the context wraps; false when there is none.
     */
    public static boolean requestLocationPermission(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
        return true;
    }
}
