/*
 * Holds an exhibitor's id, name and external id, fixed at construction and read from a JSON object
 * by fromJson.
 */
package com.lannelio.fplan.views.model;

import org.json.JSONObject;

public class Exhibitor {
    private final String id;
    private final String name;
    private final String externalId;

    public Exhibitor(String id, String name, String externalId) {
        this.id = id;
        this.name = name;
        this.externalId = externalId;
    }

    /**
     * Reads the keys "id", "name" and "externalId"; any key that is missing becomes null.
     */
    public static Exhibitor fromJson(JSONObject json) {
        return new Exhibitor(json.optString("id", null), json.optString("name", null),
                json.optString("externalId", null));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExternalId() {
        return externalId;
    }
}
