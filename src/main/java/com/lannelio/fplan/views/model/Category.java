/*
 * Holds a category's id and name, read from the "id" and "name" keys of a JSON object; a missing
 * key leaves that value null.
 */
package com.lannelio.fplan.views.model;

import org.json.JSONObject;

public class Category {
    private final String id;
    private final String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Category fromJson(JSONObject json) {
        return new Category(json.optString("id", null), json.optString("name", null));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
