/*
 * Answers the page's geolocation prompts for the plan view, deciding from the host's settings and
 * the app's location permission whether the page may use browser location. Host and context are
 * kept until detach clears them; after that every prompt returns without invoking the callback.
 */
package com.lannelio.fplan.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.lannelio.fplan.views.host.FplanHost;

import com.lannelio.fplan.views.util.WebViewUtils;

import com.lannelio.fplan.views.model.FplanSettings;

public class FplanChromeClient extends WebChromeClient {

    private Context context;
    private FplanHost host;

    public FplanChromeClient(FplanHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    private boolean isAttached() {
        return host != null && context != null;
    }

    public void detach() {
        host = null;
        context = null;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (!isAttached())
            return;

        FplanSettings s = host.getSettings();
        if (s == null) {
            return;
        }

        try {
            // When the app supplies its own location provider, the page is refused browser
            // geolocation, and the answer is not retained (third argument false).
            if (s.getLocationProvider() != null || s.getCustomLocationProvider() != null) {
                callback.invoke(origin, false, false);
                return;
            }

            if (WebViewUtils.hasLocationPermission(this.context)) {
                callback.invoke(origin, true, false);
                return;
            }

            // From an Activity the page is granted at once and the runtime permission request is
            // started afterwards; its result is not awaited here.
            if (this.context instanceof android.app.Activity) {
                callback.invoke(origin, true, false);
                ((Activity) this.context).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 52);
                return;
            }

            // Otherwise the page is granted only when the helper reports success; on false the
            // callback is never invoked.
            if (WebViewUtils.requestLocationPermission(this.context)) {
                callback.invoke(origin, true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
