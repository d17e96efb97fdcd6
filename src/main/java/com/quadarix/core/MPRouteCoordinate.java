package com.quadarix.core;

/**
 * A node of a route graph: latitude, longitude and floor index.
 */
public class MPRouteCoordinate {
    private final double lat;
    private final double lng;
    private final int floorIndex;
    /**
     * The name of the place the coordinate is at, when a route step starts or ends there.
     */
    public String label;

    public MPRouteCoordinate(double lat, double lng, int floorIndex) {
        this.lat = lat;
        this.lng = lng;
        this.floorIndex = floorIndex;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getFloorIndex() {
        return floorIndex;
    }
}
