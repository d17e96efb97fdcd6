/*
 * Holds one booth read from a JSON object: its id, name and external id, plus the name and
 * description from its nested "layer" object. The values are fixed once built and are read through
 * getters.
 */
package com.lannelio.fplan.views.model;

import org.json.JSONObject;

/**
 * A booth of the plan, with the layer it is drawn on.
 */
public class Booth {
    private final String id;
    private final String name;
    private final String externalId;
    private final String layerName;
    private final String layerDescription;

    public Booth(String id, String name, String externalId, String layerName, String layerDescription) {
        this.id = id;
        this.name = name;
        this.externalId = externalId;
        this.layerName = layerName;
        this.layerDescription = layerDescription;
    }

    /**
     * Each missing key yields null rather than an empty string; when "layer" is absent or not an
     * object, both layer fields are null.
     */
    public static Booth fromJson(JSONObject json) {
        JSONObject layer = json.optJSONObject("layer");
        return new Booth(json.optString("id", null), json.optString("name", null),
                json.optString("externalId", null),
                layer != null ? layer.optString("name", null) : null,
                layer != null ? layer.optString("description", null) : null);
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

    public String getLayerName() {
        return layerName;
    }

    public String getLayerDescription() {
        return layerDescription;
    }
}
