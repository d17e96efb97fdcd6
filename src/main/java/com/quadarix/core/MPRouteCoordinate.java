package com.quadarix.core;

import com.google.gson.annotations.SerializedName;
import com.quadarix.core.models.MPLatLng;

/**
 * A node of a route graph: latitude, longitude and floor index.
 */
public class MPRouteCoordinate {
    @SerializedName("lat")
    final double latitude;
    @SerializedName("lng")
    final double longitude;
    @SerializedName("zLevel")
    private final int floorIndex;
    /**
     * The name of the place the coordinate is at, when a route step starts or ends there.
     */
    public String label;

    public MPRouteCoordinate(double lat, double lng, int floorIndex) {
        this.latitude = lat;
        this.longitude = lng;
        this.floorIndex = floorIndex;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    public MPLatLng getLatLng() {
        return new MPLatLng(latitude, longitude);
    }

    public int getFloorIndex() {
        return floorIndex;
    }
}
