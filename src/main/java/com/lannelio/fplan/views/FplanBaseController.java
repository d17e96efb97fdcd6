package com.lannelio.fplan.views;

import android.content.Context;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.lannelio.fplan.views.model.FplanSettings;
import com.lannelio.fplan.views.model.ViewState;

/**
 * The frame that holds the floor plan's WebView: its settings, page state, and the scripts run in
 * the page.
 */
public abstract class FplanBaseController extends FrameLayout {
    private FplanWebView webView;
    private FplanSettings settings;
    private volatile ViewState state;
    private Boolean focusOnFirstPosition;

    public FplanBaseController(Context context) {
        super(context);
    }

    public ViewState getState() {
        return state;
    }

    public void setState(ViewState state) {
        this.state = state;
    }

    public FplanSettings getSettings() {
        return settings;
    }

    protected void setSettings(FplanSettings settings) {
        this.settings = settings;
    }

    public Boolean getFocusOnFirstPosition() {
        return focusOnFirstPosition;
    }

    protected void setFocusOnFirstPosition(Boolean focusOnFirstPosition) {
        this.focusOnFirstPosition = focusOnFirstPosition;
    }

    protected FplanWebView getWebView() {
        return webView;
    }

    protected void setWebView(FplanWebView webView) {
        this.webView = webView;
    }

    /**
     * Runs the script in the page on the main thread; the callback gets its result as JSON text.
     * Without a WebView the callback gets null.
     */
    public void executeScript(String script, ValueCallback<String> callback) {
        FplanWebView wv = webView;
        if (wv == null) {
            if (callback != null) callback.onReceiveValue(null);
            return;
        }
        wv.post(() -> wv.evaluateJavascript(script, callback));
    }

    /**
     * Forgets the settings of the last load; the WebView and the state stay.
     */
    protected void reset() {
        settings = null;
        focusOnFirstPosition = null;
    }
}
