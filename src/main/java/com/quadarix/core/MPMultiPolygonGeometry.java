/*
 * Holds multipolygon coordinates as polygons of rings of [lng, lat] pairs. It answers geometry
 * queries by wrapping each polygon in a temporary MPPolygonGeometry: the inside test stops at the
 * first polygon that holds the point, area is the sum of the polygon areas, and the position comes
 * from the largest polygon. Only the bounds are cached, and clearCache drops them.
 */
package com.quadarix.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.lang.reflect.Type;

/**
 * A GeoJSON multipolygon: a list of polygons.
 */
public class MPMultiPolygonGeometry extends MPGeometry {
    /**
     * The levels are polygon, ring, vertex, then [lng, lat]; ring 0 of each polygon is its
     * outline.
     */
    private final double[][][][] coordinates;
    private transient MPLatLngBounds bounds;

    public MPMultiPolygonGeometry(double[][][][] coordinates) {
        super(TYPE_MULTIPOLYGON);
        this.coordinates = coordinates;
    }

    public double[][][][] getCoordinates() {
        return coordinates;
    }

    @Override
    public MPLatLngBounds getLatLngBounds() {
        // Computed once and kept until clearCache is called; changing the coordinates array in
        // place without clearing leaves the bounds stale.
        if (bounds == null) {
            MPLatLngBounds.Builder b = MPLatLngBounds.builder();
            for (double[][][] polygon : coordinates) {
                // Only the outline rings are included, since holes lie inside them.
                for (double[] p : polygon[0]) {
                    // GeoJSON stores longitude first, so p[1] is the latitude.
                    b.include(new MPLatLng(p[1], p[0]));
                }
            }
            bounds = b.build();
        }
        return bounds;
    }

    /**
     * The position of the largest polygon.
     */
    /**
     * Metres from the point to the centre of the nearest of its polygons.
     */
    public float distanceTo(MPLatLng point) {
        // Starts at Float.MAX_VALUE, which is also the result when there are no polygons.
        float min = Float.MAX_VALUE;
        for (double[][][] polygon : coordinates) min = Math.min(min, new MPPolygonGeometry(polygon).distanceTo(point));
        return min;
    }

    @Override
    public MPPoint getPosition() {
        MPPolygonGeometry largest = null;
        // Starting at -1 lets even a zero-area polygon be chosen; with no polygons, largest stays
        // null and the method returns null.
        double largestArea = -1;
        for (double[][][] polygon : coordinates) {
            MPPolygonGeometry g = new MPPolygonGeometry(polygon);
            double a = g.getArea();
            // The strict comparison keeps the first polygon when two areas tie.
            if (a > largestArea) {
                largestArea = a;
                largest = g;
            }
        }
        return largest == null ? null : largest.getPosition();
    }

    @Override
    public boolean isInside(MPLatLng point) {
        for (double[][][] polygon : coordinates) {
            // A point counts as inside when any one polygon contains it, with that polygon's holes
            // taken into account.
            if (new MPPolygonGeometry(polygon).isInside(point)) return true;
        }
        return false;
    }

    @Override
    public double getArea() {
        double area = 0;
        for (double[][][] polygon : coordinates) area += new MPPolygonGeometry(polygon).getArea();
        return area;
    }

    @Override
    void clearCache() {
        bounds = null;
    }

    public static class GeoJSONFeatureAdapter implements JsonDeserializer<MPMultiPolygonGeometry> {
        @Override
        public MPMultiPolygonGeometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Maps the "coordinates" member as a four-level double array through the Gson context;
            // the input must be a JSON object.
            return new MPMultiPolygonGeometry(context.deserialize(json.getAsJsonObject().get("coordinates"), double[][][][].class));
        }
    }
}
