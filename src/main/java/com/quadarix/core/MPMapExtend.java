/*
 * Stores a latitude/longitude box normalised so that south ≤ north and west ≤ east, whatever order
 * the corners arrive in. It measures its area from the lengths of two of its edges.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * A rectangular map area between two corners given in any order.
 */
public class MPMapExtend {
    private final double south;
    private final double west;
    private final double north;
    private final double east;

    public MPMapExtend(MPLatLng a, MPLatLng b) {
        // Each axis is sorted on its own, so any two opposite corners work: (10, 20) and (5, 30)
        // give south 5, north 10, west 20 and east 30.
        this.south = Math.min(a.latitude, b.latitude);
        this.north = Math.max(a.latitude, b.latitude);
        this.west = Math.min(a.longitude, b.longitude);
        this.east = Math.max(a.longitude, b.longitude);
    }

    public MPMapExtend(MPLatLngBounds bounds) {
        this(bounds.southwest, bounds.northeast);
    }

    /** Square metres the extent covers. */
    public double area() {
        // Width is measured along the southern edge and height along the western edge, and their
        // product is returned.
        double width = GeoMath.distanceMeters(new MPLatLng(south, west), new MPLatLng(south, east));
        double height = GeoMath.distanceMeters(new MPLatLng(south, west), new MPLatLng(north, west));
        return width * height;
    }

    public MPLatLngBounds toLatLngBounds() {
        return new MPLatLngBounds(new MPLatLng(south, west), new MPLatLng(north, east));
    }
}
