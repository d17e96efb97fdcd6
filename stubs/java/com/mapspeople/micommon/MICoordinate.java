/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

/** A WGS84 coordinate, latitude then longitude. */
public class MICoordinate {
    public final double latitude;
    public final double longitude;

    public MICoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Great-circle distance in metres. */
    double distanceTo(MICoordinate other) {
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLng = Math.toRadians(other.longitude - longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(other.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
