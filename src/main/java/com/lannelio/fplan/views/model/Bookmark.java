/*
 * Holds one bookmark toggle as an exhibitor id and a flag, read from and written to JSON with the
 * keys "id" and "bookmarked".
 */
package com.lannelio.fplan.views.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exhibitor the visitor has bookmarked, or un-bookmarked.
 */
public class Bookmark {
    private final String id;
    private final boolean bookmarked;

    public Bookmark(String id, boolean bookmarked) {
        this.id = id;
        this.bookmarked = bookmarked;
    }

    /**
     * A missing "bookmarked" key reads as true, and a missing "id" gives a null id.
     */
    public static Bookmark fromJson(JSONObject json) {
        return new Bookmark(json.optString("id", null), json.optBoolean("bookmarked", true));
    }

    public String getId() {
        return id;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("bookmarked", bookmarked);
    }
}
