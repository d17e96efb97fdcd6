package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * A geometry worked out from a location (its walls, extrusion or floor plan), keyed by the
 * location's id.
 */
public class MPDerivedGeometry {
    @SerializedName("locationId")
    String id;
    @SerializedName("geometry")
    MPGeometry geometry;

    public String getId() {
        return id;
    }

    public MPGeometry getGeometry() {
        return geometry;
    }
}
