package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * Distances and bearings on a small area of the earth, flattened at a reference latitude: one
 * degree of longitude is cos(latitude) degrees of latitude long. Accurate within a venue.
 */
public class MPFastSphericalUtils {
    private static final double EARTH_RADIUS = 6371009.0;
    private static final double METERS_PER_DEGREE = EARTH_RADIUS * Math.PI / 180.0;
    private double lngScale;

    public MPFastSphericalUtils(double referenceLatitude) {
        updateReferenceLatitude(referenceLatitude);
    }

    public void updateReferenceLatitude(double latitude) {
        lngScale = Math.cos(Math.toRadians(latitude));
    }

    /** Squared distance in square metres. */
    public double sqrDistance(double lat1, double lng1, double lat2, double lng2) {
        double dy = (lat2 - lat1) * METERS_PER_DEGREE;
        double dx = (lng2 - lng1) * METERS_PER_DEGREE * lngScale;
        return dx * dx + dy * dy;
    }

    /** Distance in metres. */
    public double distance(MPLatLng from, MPLatLng to) {
        return Math.sqrt(sqrDistance(from.latitude, from.longitude, to.latitude, to.longitude));
    }

    /** Bearing from one point to the other, degrees clockwise from north in [0, 360). */
    public double bearing(MPLatLng from, MPLatLng to) {
        double dy = to.latitude - from.latitude;
        double dx = (to.longitude - from.longitude) * lngScale;
        double degrees = Math.toDegrees(Math.atan2(dx, dy));
        return degrees < 0 ? degrees + 360 : degrees;
    }
}
