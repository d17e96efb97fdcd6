/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

import java.util.ArrayList;

/**
 * What to search for: a free text matched against the location texts (all of them, the aliases and
 * the names of the location's groups, or only the given property keys), and a point that orders
 * the result by distance.
 */
public class MIQuery {
    public String query;
    public ArrayList<String> queryProperties;
    public MICoordinate near;

    public MIQuery() {
    }

    public MIQuery(String query, ArrayList<String> queryProperties, MICoordinate near) {
        this.query = query;
        this.queryProperties = queryProperties;
        this.near = near;
    }
}
