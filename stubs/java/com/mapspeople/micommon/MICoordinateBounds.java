/*
 * Stand-in for the native micommon location index (com.mapspeople.micommon), which is not served:
 * a plain Java replacement written from the SDK callers (LocationIndex, MPLocation, FloatRangeHolder).
 */
package com.mapspeople.micommon;

/** A latitude/longitude box given by two opposite corners, in either order. */
public class MICoordinateBounds {
    public final MICoordinate southWest;
    public final MICoordinate northEast;

    public MICoordinateBounds(MICoordinate a, MICoordinate b) {
        this.southWest = new MICoordinate(Math.min(a.latitude, b.latitude), Math.min(a.longitude, b.longitude));
        this.northEast = new MICoordinate(Math.max(a.latitude, b.latitude), Math.max(a.longitude, b.longitude));
    }

    boolean intersects(MICoordinateBounds o) {
        return southWest.latitude <= o.northEast.latitude && o.southWest.latitude <= northEast.latitude
                && southWest.longitude <= o.northEast.longitude && o.southWest.longitude <= northEast.longitude;
    }

    boolean contains(MICoordinateBounds o) {
        return southWest.latitude <= o.southWest.latitude && o.northEast.latitude <= northEast.latitude
                && southWest.longitude <= o.southWest.longitude && o.northEast.longitude <= northEast.longitude;
    }
}
