/*
 * Stores one GeoJSON polygon and answers geometry queries on it. Bounds come from the outline, the
 * centre is the mean of the outline's vertices, a point is inside when it is in the outline but in
 * no hole, and area is the outline's area minus the hole areas. Bounds and centre are computed on
 * first use, cached, and dropped by clearCache; MPMultiPolygonGeometry builds one of these per
 * polygon for each query.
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
 * A GeoJSON polygon: rings of [lng, lat] pairs, the first the outline, the rest holes.
 */
public class MPPolygonGeometry extends MPGeometry {
    final double[][][] coordinates;
    private transient MPLatLngBounds bounds;
    /**
     * Cached centre; getPosition hands out copies, so callers cannot change it.
     */
    private transient MPPoint position;

    public MPPolygonGeometry(double[][][] coordinates) {
        super(TYPE_POLYGON);
        this.coordinates = coordinates;
    }

    public double[][][] getCoordinates() {
        return coordinates;
    }

    /**
     * Metres from the point to the polygon's centre.
     */
    public float distanceTo(MPLatLng point) {
        // Measures the distance to the mean of the vertices, not to the nearest edge; with no
        // centre the result is Float.MAX_VALUE.
        MPPoint centre = getPosition();
        return centre == null ? Float.MAX_VALUE : (float) GeoMath.distanceMeters(point, centre.getLatLng());
    }

    @Override
    public MPLatLngBounds getLatLngBounds() {
        if (bounds == null) {
            MPLatLngBounds.Builder b = MPLatLngBounds.builder();
            for (double[] p : coordinates[0]) {
                b.include(new MPLatLng(p[1], p[0]));
            }
            bounds = b.build();
        }
        return bounds;
    }

    /**
     * The centre of the outline's vertices.
     */
    @Override
    public MPPoint getPosition() {
        // An empty coordinate array or an empty outline leaves position null, and the method then
        // returns null.
        if (position == null && coordinates.length > 0 && coordinates[0].length > 0) {
            double lat = 0, lng = 0;
            double[][] ring = coordinates[0];
            int n = ring.length;
            // GeoJSON rings repeat the first vertex at the end, and dropping that copy stops it
            // from being counted twice. For the ring (0,0), (2,0), (2,2), (0,2), (0,0), n goes
            // from 5 to 4 and the centre is (1, 1).
            if (n > 1 && ring[0][0] == ring[n - 1][0] && ring[0][1] == ring[n - 1][1]) n--;
            for (int i = 0; i < n; i++) {
                lng += ring[i][0];
                lat += ring[i][1];
            }
            position = new MPPoint(lat / n, lng / n);
        }
        // Returns a new MPPoint on every call, because MPPoint is mutable and the cached centre
        // must stay as it is.
        return position == null ? null : new MPPoint(position);
    }

    @Override
    public boolean isInside(MPLatLng point) {
        // A point outside the outline is outside the polygon; a point inside the outline is still
        // outside if any hole contains it.
        if (!ringContains(coordinates[0], point.latitude, point.longitude)) return false;
        for (int i = 1; i < coordinates.length; i++) {
            if (ringContains(coordinates[i], point.latitude, point.longitude)) return false;
        }
        return true;
    }

    @Override
    public double getArea() {
        // The hole areas are subtracted from the outline's area.
        double area = ringArea(coordinates[0]);
        for (int i = 1; i < coordinates.length; i++) area -= ringArea(coordinates[i]);
        return area;
    }

    @Override
    void clearCache() {
        bounds = null;
        position = null;
    }

    public static class GeoJSONFeatureAdapter implements JsonDeserializer<MPPolygonGeometry> {
        @Override
        public MPPolygonGeometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // Maps the "coordinates" member as a three-level double array through the Gson
            // context; the input must be a JSON object.
            return new MPPolygonGeometry(context.deserialize(json.getAsJsonObject().get("coordinates"), double[][][].class));
        }
    }
}
