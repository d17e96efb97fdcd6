package com.lannelio.fplan.views.model;

import org.json.JSONObject;

/**
 * A route end as the page describes it in its direction events; sent back as is to draw a route
 * from or to it.
 */
public class Route {
    private final JSONObject json;

    public Route(JSONObject json) {
        this.json = json;
    }

    public String toJsonString() {
        return json.toString();
    }
}
