/*
 * Each page call reaches deliver, which at that moment reads the host's settings and their
 * listener; with no host, settings or listener, the event is dropped. The JSON is parsed before
 * the listener runs, and a parse error or an exception from the listener is printed and swallowed.
 * callOnFpConfigured also moves the host from Initializing to Ready. readFile resolves every path
 * to its canonical form and serves only files under the plan's folder.
 */
package com.lannelio.fplan.views;

import android.webkit.JavascriptInterface;

import com.lannelio.fplan.views.host.FplanHost;
import com.lannelio.fplan.views.model.Booth;
import com.lannelio.fplan.views.model.Bookmark;
import com.lannelio.fplan.views.model.Category;
import com.lannelio.fplan.views.model.FplanSettings;
import com.lannelio.fplan.views.model.Route;
import com.lannelio.fplan.views.model.ViewState;
import com.lannelio.fplan.views.position.CurrentPosition;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The "fplanView" object the page calls: passes its events, as JSON text or null, to the
 * settings' listener, and reads the files of a plan unpacked on the device. After detach it does
 * nothing.
 */
public class FplanJavascriptInterface {
    /**
     * Volatile so that a detach on another thread is seen by later page calls. Each method copies
     * it to a local once, so it cannot turn null partway through a call.
     */
    private volatile FplanHost host;

    /**
     * Lets a listener call throw, for example from a fromJson parser, so that deliver can catch
     * everything in one place.
     */
    private interface Event {
        void send(FplanEventListener listener, JSONObject event) throws Exception;
    }

    public FplanJavascriptInterface(FplanHost host) {
        this.host = host;
    }

    public void detach() {
        host = null;
    }

    private void deliver(String json, Event event) {
        FplanHost h = host;
        FplanSettings s = h != null ? h.getSettings() : null;
        // The listener is looked up on every call, so settings from a later init take effect at
        // once.
        if (s == null || s.getListener() == null) return;
        try {
            // Invalid JSON throws here and the listener is never called; null JSON reaches the
            // lambdas, which map it to null.
            event.send(s.getListener(), json != null ? new JSONObject(json) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page has set up its event bridge, so it is ready for commands.
     */
    @JavascriptInterface
    public void callOnFpConfigured(String positioning) {
        FplanHost h = host;
        if (h == null) return;
        // Only Initializing advances to Ready; any other state is kept, but the listener is told
        // in either case.
        if (h.getState() == ViewState.Initializing) h.setState(ViewState.Ready);
        // Only "1" means positioning is on; null or any other text means off.
        deliver(null, (l, e) -> l.onFpConfigured("1".equals(positioning)));
    }

    @JavascriptInterface
    public void callOnBoothClick(String json) {
        deliver(json, (l, e) -> l.onBoothClick(e != null ? Booth.fromJson(e) : null));
    }

    @JavascriptInterface
    public void callOnDirection(String json) {
        deliver(json, (l, e) -> l.onDirection(e != null ? new Route(e) : null));
    }

    @JavascriptInterface
    public void callOnDetails(String json) {
        deliver(json, FplanEventListener::onDetails);
    }

    @JavascriptInterface
    public void callOnBookmarkClick(String json) {
        deliver(json, (l, e) -> l.onBookmarkClick(e != null ? Bookmark.fromJson(e) : null));
    }

    @JavascriptInterface
    public void callOnCurrentPositionChanged(String json) {
        deliver(json, (l, e) -> l.onCurrentPositionChanged(e != null ? CurrentPosition.fromJson(e) : null));
    }

    @JavascriptInterface
    public void callOnCategoryClick(String json) {
        deliver(json, (l, e) -> l.onCategoryClick(e != null ? Category.fromJson(e) : null));
    }

    @JavascriptInterface
    public void callOnExhibitorCustomButtonClick(String json) {
        deliver(json, FplanEventListener::onExhibitorCustomButtonClick);
    }

    @JavascriptInterface
    public void callOnFestDirectionsClick(String json) {
        // A key missing from the object gives null for id or url.
        deliver(json, (l, e) -> l.onDirectionsClick(e != null ? e.optString("id", null) : null,
                e != null ? e.optString("url", null) : null));
    }

    @JavascriptInterface
    public void callOnFestMoreDetailsClick(String json) {
        deliver(json, (l, e) -> l.onMoreDetailsClick(e != null ? e.optString("id", null) : null));
    }

    @JavascriptInterface
    public void setOnCurrentFloorChangedCallback(String json) {
        deliver(json, FplanEventListener::onCurrentFloorChanged);
    }

    /**
     * The text of a file of the unpacked plan, by file: URL or by a path relative to the plan's
     * folder; null for anything outside that folder or unreadable.
     */
    @JavascriptInterface
    public String readFile(String url) {
        FplanHost h = host;
        String dir = h != null ? h.getZipDirectoryPath() : null;
        if (dir == null || url == null) return null;
        try {
            // A file: URL is reduced to its path; anything else is taken as a path.
            String path = url.startsWith("file://") ? android.net.Uri.parse(url).getPath() : url;
            File root = new File(dir).getCanonicalFile();
            // Relative paths resolve under the folder. Canonical form collapses ".." and symlinks,
            // so "../x" under /d/plan becomes /d/x.
            File file = (new File(path).isAbsolute() ? new File(path) : new File(root, path)).getCanonicalFile();
            // Path.startsWith compares whole name elements, so /d/plan2/a is not inside /d/plan.
            if (!file.toPath().startsWith(root.toPath())) return null;
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
