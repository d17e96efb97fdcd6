package com.lannelio.fplan.views.host;

import android.webkit.ValueCallback;

import com.lannelio.fplan.views.model.FplanSettings;
import com.lannelio.fplan.views.model.ViewState;

/**
 * What the WebView clients and the JavaScript interface need from the view that hosts the page.
 */
public interface FplanHost {
    ViewState getState();

    void setState(ViewState state);

    FplanSettings getSettings();

    void executeScript(String script, ValueCallback<String> callback);

    void onPageReady();

    String getZipDirectoryPath();
}
