/*
 * WebView that remembers the clients and JavaScript interface it was given, so its owner can
 * detach them later. Its context is wrapped in a MutableContextWrapper so the context can be
 * swapped after creation.
 */
package com.lannelio.fplan.views;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.webkit.WebView;

public class FplanWebView extends WebView {

    private FplanJavascriptInterface javascriptInterface;
    private FplanChromeClient webChromeClient;
    private FplanWebViewClient webViewClient;

    @Override
    public FplanChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    @Override
    public FplanWebViewClient getWebViewClient() {
        return webViewClient;
    }

    public FplanWebView(Context context) {
        // The wrapper stays the view's context for its whole life, which is what lets setContext
        // work.
        super(new MutableContextWrapper(context));
    }

    public void releaseJavascriptInterface() {
        this.javascriptInterface = null;
        super.removeJavascriptInterface("fplanView");
    }

    public FplanJavascriptInterface getJavascriptInterface() {
        return javascriptInterface;
    }

    // Runs the action right away when already on the main thread.
    @Override
    public boolean post(Runnable action) {
        if(Looper.getMainLooper() != null && Looper.getMainLooper().isCurrentThread()) {
            // Running inline means the action has finished before post returns, and true is
            // returned as if it had been queued.
            action.run();
            return true;
        }
        else {
            return super.post(action);
        }
    }

    public void setContext(Context context) {
        // Replaces the base only while the context is the wrapper; otherwise the call does
        // nothing.
        if(this.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) this.getContext()).setBaseContext(context);
        }
    }

    public void setJavascriptInterface(FplanJavascriptInterface javascriptInterface) {
        this.javascriptInterface = javascriptInterface;
        // The page reaches this object as window.fplanView.
        super.addJavascriptInterface(javascriptInterface, "fplanView");
    }

    public void setWebChromeClient(FplanChromeClient fplanChromeClient) {
        this.webChromeClient = fplanChromeClient;
        super.setWebChromeClient(fplanChromeClient);
    }

    public void setWebViewClient(FplanWebViewClient fplanWebViewClient) {
        this.webViewClient = fplanWebViewClient;
        super.setWebViewClient(fplanWebViewClient);
    }
}
