/*
 * Sends commands to the plan page by building JavaScript calls on the page's ___fp object and
 * running them through executeScript. Exhibitor, booth and category lists are fetched from the
 * page once, parsed and cached in fields, then served from the cache until clearCache or reset
 * empties it. The commands that return nothing are guarded with window.___fp &&, so they do
 * nothing if the page object is absent. String arguments go through JSONObject.quote so they
 * become valid JavaScript literals. Fresh results from the load methods arrive on a new thread,
 * while cache hits return on the caller's thread.
 */
package com.lannelio.fplan.views;

import android.content.Context;
import android.webkit.ValueCallback;

import com.lannelio.fplan.views.position.CurrentPosition;

import com.lannelio.fplan.views.util.FplanJson;

import com.lannelio.fplan.views.model.Bookmark;
import com.lannelio.fplan.views.model.Booth;
import com.lannelio.fplan.views.model.Category;
import com.lannelio.fplan.views.model.Exhibitor;
import com.lannelio.fplan.views.model.Route;
import com.lannelio.fplan.views.model.VisibilityState;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FplanCommands extends FplanBaseController {

    public FplanCommands(Context context) {
        super(context);
    }

    /**
     * Caches filled by the load methods. Null means not fetched yet or cleared, and a failed parse
     * also leaves null, so the next call asks the page again.
     */
    private Category[] categories;
    private Exhibitor[] exhibitors;
    private Booth[] booths;

    public void loadExhibitors(ValueCallback<Exhibitor[]> onReceive) {

        // A cached array is handed back synchronously on the calling thread; a fresh fetch
        // delivers later on another thread.
        if(exhibitors != null) {
            onReceive.onReceiveValue(exhibitors);
            return;
        }

        // The page's reply r is parsed by FplanJson. On success the array is cached before the
        // callback thread starts, so a load call made from inside the callback hits the cache.
        this.executeScript("___fp.exhibitorsList();", r -> {
            Exhibitor[] res;
            try {
                res = FplanJson.parseExhibitors(r);
                exhibitors = res;
                // Each delivery runs on its own thread, so a slow callback does not hold up the
                // script callback; exceptions thrown by onReceive are only printed.
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(res);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
            }
            catch (Exception e) {
                // A parse failure clears the cache and reports null to the caller instead of an
                // array.
                e.printStackTrace();
                exhibitors = null;
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(null);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
            }
            catch (Error err) {
                // Errors also report null, but are rethrown after the thread starts, so they still
                // propagate out of the script callback.
                exhibitors = null;
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(null);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
                throw err;
            }

        });

    }


    public void fitBounds() {
        executeScript("window.___fp && window.___fp.fitBounds();", null);
    }

    public void highlightExhibitors(String[] exhibitorIds) {
        try {
            // The ids become a JSON array literal, e.g. {"a","b"} gives ["a","b"]. Any exception
            // is printed and no script runs.
            JSONArray array = new JSONArray(exhibitorIds);
            executeScript(String.format("window.___fp && window.___fp.highlightExhibitors(%s);", array), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectBooth(String boothId) {
        // String.valueOf turns a null id into the text null, which is then sent as the quoted
        // string "null", not JavaScript null.
        executeScript(String.format("window.___fp && window.___fp.selectBooth(%s);", JSONObject.quote(String.valueOf(boothId))), null);
    }

    public void selectCategory(String categoryId) {
        // Null or empty ids send a literal JavaScript null instead of a quoted string, unlike
        // selectBooth.
        if(categoryId == null || categoryId.isEmpty()) {
            executeScript("window.___fp && window.___fp.selectCategory(null);", null);
        }
        else {
            executeScript(String.format("window.___fp && window.___fp.selectCategory(%s);", JSONObject.quote(categoryId)), null);
        }
    }

    public void selectCurrentPosition(CurrentPosition currentPosition, boolean clientSidePathfinding) {
        try {
            // Builds a JavaScript object literal with null for each missing value. A numeric z is
            // inserted raw and any other z is quoted, e.g. x=10, y=20, z="2" gives { x: 10, y: 20,
            // z: 2, ... }, while z="L1" gives z: "L1". An empty z also gives null.
            String pos = String.format("{ x: %s, y: %s, z: %s, angle: %s, lat: %s, lng: %s }",
                    currentPosition.getX() != null ? currentPosition.getX().toString() : "null",
                    currentPosition.getY() != null ? currentPosition.getY().toString() : "null",
                    currentPosition.getZ() != null && !currentPosition.getZ().isEmpty()
                            ? (currentPosition.isZNumeric() ? currentPosition.getZ() : JSONObject.quote(currentPosition.getZ()))
                            : "null",
                    currentPosition.getAngle() != null ? currentPosition.getAngle().toString() : "null",
                    currentPosition.getLat() != null ? currentPosition.getLat().toString() : "null",
                    currentPosition.getLng() != null ? currentPosition.getLng().toString() : "null");
            // %b writes true or false as a JavaScript boolean.
            String js = String.format("window.___fp && window.___fp.selectCurrentPosition(%s, %b);", pos, clientSidePathfinding);
            executeScript(js, null);
        } catch (Exception e) {
            // Any exception, including one from a null currentPosition, is only printed, and no
            // script runs.
            e.printStackTrace();
        }
    }

    public void selectExhibitor(String exhibitorId) {
        executeScript(String.format("window.___fp && window.___fp.selectExhibitor(%s);", JSONObject.quote(String.valueOf(exhibitorId))), null);
    }

    public void selectRoute(Route route, String backTitle, boolean clientSidePathfinding) {
        // Passes the route's JSON as the first page argument and the quoted title as the second.
        String pos = route.toJsonString();
        executeScript(
                String.format("window.___fp && window.___fp.selectRoute(%s, %s, %b);", pos, JSONObject.quote(String.valueOf(backTitle)), clientSidePathfinding),
                null);
    }

    public void selectRoute(String backTitle, Route route, boolean clientSidePathfinding) {
        // Same page call, but with the quoted title first and the route JSON second.
        String pos = route.toJsonString();
        executeScript(
                String.format("window.___fp && window.___fp.selectRoute(%s, %s, %b);", JSONObject.quote(String.valueOf(backTitle)), pos, clientSidePathfinding),
                null);
    }

    public void selectRoute(String initialTitle, String finalTitle, boolean clientSidePathfinding) {
        // Both arguments are quoted titles; a null title becomes the string "null".
        executeScript(
                String.format("window.___fp && window.___fp.selectRoute(%s, %s, %b);", JSONObject.quote(String.valueOf(initialTitle)), JSONObject.quote(String.valueOf(finalTitle)), clientSidePathfinding),
                null);
    }

    public void clearCache() {
        // Dropping the caches makes the next load call ask the page again.
        categories = null;
        exhibitors = null;
        booths = null;
    }

    @Override
    protected void reset() {
        // Caches are cleared before the base reset, so lists from an earlier page are not returned
        // after a re-init.
        clearCache();
        super.reset();
    }

    public void setBookmarks(Bookmark[] bookmarks) {
        try {
            // Each bookmark is converted with toJson and the whole array is serialized into the
            // call. A null array or element throws, and the exception is only printed.
            JSONObject[] array = new JSONObject[bookmarks.length];
            for (int idx = 0; idx < bookmarks.length; idx++) {
                array[idx] = bookmarks[idx].toJson();
            }
            executeScript(String.format("window.___fp && window.___fp.setBookmarks(%s);", new JSONArray(array).toString()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the visibility state to the page, quoted, e.g. "Hidden".
     */
    public void setVisibility(VisibilityState visibilityState) {
        executeScript(String.format("window.___fp && window.___fp.setVisibility(%s);", JSONObject.quote(String.valueOf(visibilityState))), null);
    }

    /**
     * Same cache-then-fetch flow as loadExhibitors, using the page's booth list and parseBooths.
     */
    public void loadBooths(ValueCallback<Booth[]> onReceive) {
        if(booths != null) {
            onReceive.onReceiveValue(booths);
            return;
        }

        this.executeScript("___fp.boothsList();", r -> {
            Booth[] res;
            try {
                res = FplanJson.parseBooths(r);
                booths = res;
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(res);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
            }
            catch (Exception e) {
                e.printStackTrace();
                booths = null;
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(null);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
            }
            catch (Error err) {
                booths = null;
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(null);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
                throw err;
            }

        });
    }

    /**
     * Same cache-then-fetch flow as loadExhibitors, using the page's category list and
     * parseCategories.
     */
    public void loadCategories(ValueCallback<Category[]> onReceive) {

        if(categories != null) {
            onReceive.onReceiveValue(categories);
            return;
        }

        this.executeScript("___fp.categoriesList();", r -> {
            Category[] res;
            try {
                res = FplanJson.parseCategories(r);
                categories = res;
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(res);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
            }
            catch (Exception e) {
                e.printStackTrace();
                categories = null;
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(null);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
            }
            catch (Error err) {
                categories = null;
                new Thread(() -> {
                    try {
                        onReceive.onReceiveValue(null);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }).start();
                throw err;
            }
        });



    }

    public void deselectBooth() {
        // Deselects by sending an empty id, which reaches the page as the quoted string "".
        selectBooth("");
    }

    public void deselectExhibitor() {
        // Deselects by sending an empty id, which reaches the page as the quoted string "".
        selectExhibitor("");
    }

    public void clearBoothSelection() {
        // Alias of deselectBooth.
        deselectBooth();
    }
}
