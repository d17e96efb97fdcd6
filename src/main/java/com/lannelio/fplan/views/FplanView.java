/*
 * Hosts the plan's WebView inside this view group and drives its life cycle. init builds the web
 * view or reuses an existing one, wires its page and chrome clients and the fplanView JavaScript
 * interface, then loads the settings URL in the Loading state. When the page finishes loading, the
 * page client calls onPageReady, which hooks the ___fp events back into the Java interface.
 * destroy undoes this wiring: it detaches the clients and interface, moves the web view onto the
 * application context and destroys it.
 */
package com.lannelio.fplan.views;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.lannelio.fplan.views.host.FplanHost;

import com.lannelio.fplan.views.util.WebViewUtils;

import com.lannelio.fplan.views.model.FplanSettings;
import com.lannelio.fplan.views.model.ViewState;

public class FplanView extends FplanCommands implements FplanHost {

    public FplanView(Context context) {
        super(context);
    }

    protected String zipDirectoryPath;

    /**
     * Returns true regardless of the settings; subclasses can override it.
     */
    protected Boolean shouldFocusOnFirstPosition(FplanSettings fplanSettings) {
        return true;
    }

    protected void attachJavascriptInterface(FplanWebView webView) {
        webView.setJavascriptInterface(new FplanJavascriptInterface(this));
    }

    protected FplanWebView createWebView(Context context) {
        return WebViewUtils.createWebView(context);
    }

    protected FplanWebView initWebView(FplanSettings s) {
        // reset runs first, so the caches and zip path from a previous page are gone before the
        // new settings are stored.
        reset();
        Log.i("FplanView", "Init WebView");
        // A null argument falls back to a default FplanSettings, so settings are always stored.
        if (s == null) {
            s = new FplanSettings();
        }
        setSettings(s);
        setFocusOnFirstPosition(s.getFocusOnFirstPosition());
        FplanWebView wv = getWebView();
        // The web view is created and wired only once. Later inits reuse it, and its existing
        // clients still point at this view.
        if (wv == null) {
            wv = createWebView(getContext());
            wv.setWebViewClient(new FplanWebViewClient(this, getContext()));
            wv.setWebChromeClient(new FplanChromeClient(this, getContext()));
            attachJavascriptInterface(wv);
            addView(wv);
            setWebView(wv);
        }
        return wv;
    }

    /**
     * Loads the plan page the settings name; its clients take the state on from Loading.
     */
    public void init(FplanSettings s) {
        FplanWebView wv = initWebView(s);
        // The state must be Loading before loadUrl, because the page client only moves to
        // Initializing and calls onPageReady from Loading.
        setState(ViewState.Loading);
        wv.loadUrl(getSettings().getUrl());
    }

    public void destroy() {
        this.removeAllViews();

        // Destroyed is set before detaching, so a late page-finished or error callback does not
        // find Loading or Initializing.
        this.setState(ViewState.Destroyed);
        this.reset();
        FplanWebView wv = getWebView();
        if (wv == null)
            return;
        // Detaching clears each client's host and context, after which their callbacks return
        // early.
        wv.getWebViewClient().detach();
        FplanChromeClient chromeClient = wv.getWebChromeClient();
        if (chromeClient != null) {
            chromeClient.detach();
        }

        if (wv.getParent() != null && wv.getParent() instanceof ViewGroup) {
            ((ViewGroup) wv.getParent()).removeAllViews();
            ((ViewGroup) wv.getParent()).removeView(wv);
        }

        releaseJavascriptInterface(wv);

        // Switch to the application context so the destroyed view no longer holds the original one.
        if (getContext() != null && getContext().getApplicationContext() != null)
            wv.setContext(getContext().getApplicationContext());

        // Clearing the field afterwards makes a later init create a fresh web view.
        destroyWebView(wv);
        setWebView(null);
    }

    protected void destroyWebView(FplanWebView wv) {
        wv.destroy();
    }

    protected void releaseJavascriptInterface(FplanWebView webView) {
        FplanJavascriptInterface jif = webView.getJavascriptInterface();
        if (jif != null) {
            jif.detach();
            webView.releaseJavascriptInterface();
        }
    }

    @Override
    public void onPageReady() {
        // The script waits for ___fp.ready, then points each page event at the matching fplanView
        // method, passing the event as JSON text or null. Optional chaining makes an event do
        // nothing once the interface is gone. At the end it reports '1' to callOnFpConfigured only
        // when both autoTrackingGps and enableIPS in the page's __data are true, and '0'
        // otherwise.
        String bridgeScr = "___fp.ready.then(() => {\n" +
                "    window.___fp.onBoothClick = (e) => window.fplanView?.callOnBoothClick(JSON.stringify({id: e?.target?.id, name: e?.target?.name, externalId: e?.target?.externalId, layer: {name: e?.target?.layer?.name, description: e?.target?.layer?.description}}));\n" +
                "    window.___fp.onDirection = (e) => window.fplanView?.callOnDirection(e != null ? JSON.stringify(e) : null);\n" +
                "    window.___fp.onDetails = (e) => window.fplanView?.callOnDetails(e != null ? JSON.stringify(e) : null);\n" +
                "    window.___fp.onBookmarkClick = (e) => window.fplanView?.callOnBookmarkClick(e != null ? JSON.stringify(e) : null);\n" +
                "    window.___fp.onCurrentPositionChanged = (e) => window.fplanView?.callOnCurrentPositionChanged(e != null ? JSON.stringify(e) : null);\n" +
                "    window.___fp.onCategoryClick = (e) => window.fplanView?.callOnCategoryClick(e != null ? JSON.stringify(e) : null);\n" +
                "    window.___fp.onExhibitorCustomButtonClick = (e) => {e?.preventDefault(); window.fplanView?.callOnExhibitorCustomButtonClick(e != null ? JSON.stringify(e) : null);};\n" +
                "    window.___fp.onDirectionsClick = (e) => {e?.preventDefault(); window.fplanView?.callOnFestDirectionsClick(e != null ? JSON.stringify({id:e.id,url:e.url}) : null);};\n" +
                "    window.___fp.onMoreDetailsClick = (e) => window.fplanView?.callOnFestMoreDetailsClick(e != null ? JSON.stringify({id:e.id}) : null);\n" +
                "    window.___fp.onFloorActivated = (e) => window.fplanView?.setOnCurrentFloorChangedCallback(e != null ? JSON.stringify(e) : null);\n" +
                "    window.fplanView?.callOnFpConfigured((window['__data'].autoTrackingGps ?? false) && (window['__data'].enableIPS ?? false) ? '1' : '0');\n" +
                "});";
        executeScript(bridgeScr, null);
    }

    @Override
    public String getZipDirectoryPath() {
        return zipDirectoryPath;
    }

    @Override
    protected void reset() {
        // Cleared before super.reset, so a zip path does not outlive a reset.
        zipDirectoryPath = null;
        super.reset();
    }


}
