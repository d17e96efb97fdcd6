package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * Distances between points and route segments.
 */
final class DistanceUtil {
    private DistanceUtil() {
    }

    /**
     * Metres from the point to the nearest point of the segment from start to end.
     */
    static double distanceToSegment(MPLatLng point, MPLatLng start, MPLatLng end) {
        return GeoMath.distanceMeters(point, ClosestPointUtil.closestPointOnSegment(point, start, end));
    }
}
