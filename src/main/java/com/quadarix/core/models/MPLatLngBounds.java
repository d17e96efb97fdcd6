/*
 * Box given by two corners. contains, intersects and intersection compare raw degree values with
 * inclusive edges. The Builder grows a box to cover every point passed to include.
 */
package com.quadarix.core.models;

/**
 * A box between a south-west and a north-east corner.
 */
public class MPLatLngBounds {
    public final MPLatLng southwest;
    public final MPLatLng northeast;

    public MPLatLngBounds(MPLatLng southwest, MPLatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public MPLatLng getSouthWest() {
        return southwest;
    }

    public MPLatLng getNorthEast() {
        return northeast;
    }

    /**
     * Plain average of the corners; e.g. south-west (10, 20) and north-east (30, 40) give (20,
     * 30).
     */
    public MPLatLng getCenter() {
        return new MPLatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    /**
     * Edges count as inside, so a point exactly on the north or east edge is contained.
     */
    public boolean contains(MPLatLng p) {
        return p.latitude >= southwest.latitude && p.latitude <= northeast.latitude
                && p.longitude >= southwest.longitude && p.longitude <= northeast.longitude;
    }

    public boolean intersects(MPLatLngBounds o) {
        // Boxes that only touch along an edge or at a corner count as intersecting. A null box
        // never does.
        return o != null && o.southwest.latitude <= northeast.latitude && o.northeast.latitude >= southwest.latitude
                && o.southwest.longitude <= northeast.longitude && o.northeast.longitude >= southwest.longitude;
    }

    /**
     * The overlap of the two boxes, or null when they do not meet.
     */
    public MPLatLngBounds intersection(MPLatLngBounds o) {
        // Keeps the larger south-west values and the smaller north-east ones; e.g. (0,0)-(10,10)
        // with (5,5)-(20,20) gives (5,5)-(10,10). Boxes that merely touch give a box of zero width
        // or height.
        if (!intersects(o)) return null;
        return new MPLatLngBounds(
                new MPLatLng(Math.max(southwest.latitude, o.southwest.latitude), Math.max(southwest.longitude, o.southwest.longitude)),
                new MPLatLng(Math.min(northeast.latitude, o.northeast.latitude), Math.min(northeast.longitude, o.northeast.longitude)));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Infinite start values mean the first include sets every edge to that point's
         * coordinates.
         */
        private double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        public Builder include(MPLatLng p) {
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
            return this;
        }

        public MPLatLngBounds build() {
            // South stays at positive infinity until a point is included, so this catches an empty
            // builder. A single included point gives a zero-size box.
            if (south > north) throw new IllegalStateException("no included points");
            return new MPLatLngBounds(new MPLatLng(south, west), new MPLatLng(north, east));
        }
    }

    @Override
    public String toString() {
        return "MPLatLngBounds(" + southwest + ", " + northeast + ")";
    }
}
