/*
 * Tracks the plan page's loading for the host. On page start it injects a fetch wrapper; on page
 * finish it moves the host from Loading to Initializing and calls onPageReady. If the main page
 * itself fails, it moves the host to Error and reports the failure to the settings' listener on a
 * new thread. Link navigations are handed to an outside activity instead of the web view, and once
 * detach clears host and context every callback returns early.
 */
package com.lannelio.fplan.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannelio.fplan.views.host.FplanHost;

import com.lannelio.fplan.views.model.FplanSettings;
import com.lannelio.fplan.views.model.ViewState;

public class FplanWebViewClient extends WebViewClient {
    private Context context;
    private FplanHost host;

    public FplanWebViewClient(FplanHost host, Context context) {
        this.host = host;
        this.context = context;
    }

    private boolean isAttached() {
        return this.host != null && this.context != null;
    }

    public void detach() {
        this.host = null;
        this.context = null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!isAttached()) {
            return;
        }
        // Only a finish while still Loading counts, so a later finish in another state does not
        // run onPageReady again.
        if (host.getState() == ViewState.Loading) {
            host.setState(ViewState.Initializing);
            host.onPageReady();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!isAttached()) {
            return;
        }

        // For pages loaded from file:, fetch reads the file through the JavaScript interface.
        String scr = "window.origFetch = window.fetch;\n" +
                "      window.fetch = async function (url) {\n" +
                "        if (location.protocol == 'file:') {\n" +
                "          const result = window.fplanView?.readFile(url);\n" +
                "          return {\n" +
                "            json: async function () {\n" +
                "              return JSON.parse(result);\n" +
                "            }\n" +
                "          };\n" +
                "        }\n" +
                "        return await window.origFetch(url);\n" +
                "      };";
        // For file: pages the wrapper returns an object with only json(); on other protocols it
        // calls the saved original fetch.
        host.executeScript(scr, null);

        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!isAttached()) {
            return;
        }

        super.onReceivedError(view, request, error);

        // Only errors for the page's own URL count, compared case-insensitively; failures of other
        // requests are ignored.
        if (view.getUrl() != null && view.getUrl().equalsIgnoreCase(request.getUrl().toString())) {
            // Errors change the state only while loading or initializing; in any other state,
            // Destroyed included, it is left unchanged.
            if (host.getState() == ViewState.Loading || host.getState() == ViewState.Initializing) {
                host.setState(ViewState.Error);
                FplanSettings s = host.getSettings();
                if (s != null && s.getListener() != null) {
                    // The listener is called on its own thread, and any exception it throws is
                    // only printed.
                    new Thread(() -> {
                        try {
                            s.getListener().onError(error.getErrorCode(), error.getDescription().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (!isAttached())
            return;

        super.onReceivedHttpError(view, request, errorResponse);

        // Same rules as onReceivedError, reporting the HTTP status code and reason phrase instead.
        if (view.getUrl() != null && view.getUrl().equalsIgnoreCase(request.getUrl().toString())) {
            if (host.getState() == ViewState.Loading || host.getState() == ViewState.Initializing) {
                host.setState(ViewState.Error);
                FplanSettings s = host.getSettings();
                if (s != null && s.getListener() != null) {
                    new Thread(() -> {
                        try {
                            s.getListener().onError(errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A detached client still returns true, so the web view does not navigate by itself.
        if (!isAttached())
            return true;
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
            context.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true keeps every link out of the web view, even when starting the activity
        // fails.
        return true;
    }
}
