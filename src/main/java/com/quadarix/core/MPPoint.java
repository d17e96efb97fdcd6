/*
 * A mutable point with latitude, longitude and a floor index that can be used wherever an
 * MPGeometry is expected. It is its own position, with a zero-size bounds box and zero area. The
 * nested adapter converts it to and from GeoJSON, where coordinates put longitude first and the
 * floor is an optional third entry. It also gives a URL form, a distance in metres and an initial
 * bearing.
 */
package com.quadarix.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mapspeople.micommon.MICoordinate;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * A point with a floor index; in GeoJSON {"type":"Point","coordinates":[lng,lat(,floor)]}.
 */
public class MPPoint extends MPGeometry {
    private double lat;
    private double lng;
    /**
     * Stored as a double, so a fractional floor read from GeoJSON is kept as it is; getFloorIndex
     * truncates toward zero, so 1.9 reads as 1 and -0.5 reads as 0.
     */
    private double floorIndex;

    public MPPoint(double lat, double lng) {
        this(lat, lng, 0);
    }

    public MPPoint(double lat, double lng, double floorIndex) {
        super(TYPE_POINT);
        this.lat = lat;
        this.lng = lng;
        this.floorIndex = floorIndex;
    }

    /**
     * Copy constructor; MPPolygonGeometry.getPosition uses it to hand out copies of its cached
     * centre.
     */
    public MPPoint(MPPoint other) {
        this(other.lat, other.lng, other.floorIndex);
    }

    public MPPoint(MPLatLng latLng, double floorIndex) {
        this(latLng.latitude, latLng.longitude, floorIndex);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getFloorIndex() {
        return (int) floorIndex;
    }

    public void setFloorIndex(int floorIndex) {
        this.floorIndex = floorIndex;
    }

    public void setLatLng(MPLatLng latLng) {
        this.lat = latLng.latitude;
        this.lng = latLng.longitude;
    }

    public MPLatLng getLatLng() {
        return new MPLatLng(lat, lng);
    }

    MICoordinate toMICoordinate() {
        return new MICoordinate(lat, lng);
    }

    /**
     * "lat,lng,floor" as URLs take it.
     */
    public String toUrlValue() {
        // Locale.ROOT keeps the decimal point a '.' in any device locale; latitude 55.5, longitude
        // 12.25 on floor 2 gives "55.5000000,12.2500000,2".
        return String.format(Locale.ROOT, "%.7f,%.7f,%d", lat, lng, getFloorIndex());
    }

    /**
     * Metres to the other point along the earth's surface.
     */
    public double distanceTo(MPPoint other) {
        return GeoMath.distanceMeters(getLatLng(), other.getLatLng());
    }

    /**
     * Initial bearing to the other point, degrees clockwise from north in [0, 360).
     */
    public double angleBetween(MPPoint other) {
        // Uses the forward-azimuth formula on values in radians. atan2 returns an angle in (-180,
        // 180], which positiveMod shifts into the documented range, so due west comes out as -90
        // and becomes 270.
        double lat1 = Math.toRadians(lat), lat2 = Math.toRadians(other.lat), dLng = Math.toRadians(other.lng - lng);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return GeoMath.positiveMod(Math.toDegrees(Math.atan2(y, x)), 360);
    }

    @Override
    public MPPoint getPosition() {
        // Returns this object, not a copy, so changing the result moves the point itself.
        return this;
    }

    @Override
    public MPLatLngBounds getLatLngBounds() {
        return new MPLatLngBounds(getLatLng(), getLatLng());
    }

    @Override
    public boolean isInside(MPLatLng point) {
        // Uses exact double equality, so only the very same coordinates count as inside.
        return point.latitude == lat && point.longitude == lng;
    }

    @Override
    public double getArea() {
        return 0;
    }

    @Override
    public String toString() {
        return "MPPoint(" + lat + ", " + lng + ", " + floorIndex + ")";
    }

    public static class GeoJSONFeatureAdapter implements JsonDeserializer<MPPoint>, JsonSerializer<MPPoint> {
        @Override
        public MPPoint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonArray c = json.getAsJsonObject().getAsJsonArray("coordinates");
            // The array is [lng, lat, floor?], so index 1 is the latitude; a missing third entry
            // means floor 0.
            return new MPPoint(c.get(1).getAsDouble(), c.get(0).getAsDouble(), c.size() > 2 ? c.get(2).getAsDouble() : 0);
        }

        @Override
        public JsonElement serialize(MPPoint src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject o = new JsonObject();
            o.addProperty("type", "Point");
            JsonArray c = new JsonArray();
            c.add(new JsonPrimitive(src.lng));
            c.add(new JsonPrimitive(src.lat));
            // The floor is always written as a double, so the output has three coordinates even
            // when the floor is 0.
            c.add(new JsonPrimitive(src.floorIndex));
            o.add("coordinates", c);
            return o;
        }
    }
}
