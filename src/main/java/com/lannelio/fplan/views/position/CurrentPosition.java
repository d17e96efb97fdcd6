package com.lannelio.fplan.views.position;

import org.json.JSONObject;

/**
 * The visitor's position: plan coordinates x, y on floor z, heading, and geographic lat, lng.
 * Any part may be absent.
 */
public class CurrentPosition {
    private final Double x;
    private final Double y;
    private final String z;
    private final Double angle;
    private final Double lat;
    private final Double lng;

    public CurrentPosition(Double x, Double y, String z, Double angle, Double lat, Double lng) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.angle = angle;
        this.lat = lat;
        this.lng = lng;
    }

    public static CurrentPosition fromJson(JSONObject json) {
        return new CurrentPosition(number(json, "x"), number(json, "y"),
                json.isNull("z") ? null : json.optString("z"), number(json, "angle"),
                number(json, "lat"), number(json, "lng"));
    }

    private static Double number(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optDouble(key);
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    public String getZ() {
        return z;
    }

    /**
     * Whether z is a floor number rather than a floor name.
     */
    public boolean isZNumeric() {
        return z != null && z.matches("-?\\d+(\\.\\d+)?");
    }

    public Double getAngle() {
        return angle;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }
}
