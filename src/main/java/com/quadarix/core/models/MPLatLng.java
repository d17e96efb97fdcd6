/*
 * Immutable coordinate pair that compares by value, so it can serve as a map key or set element.
 */
package com.quadarix.core.models;

/**
 * A latitude and longitude in degrees.
 */
public class MPLatLng {
    public final double latitude;
    public final double longitude;

    public MPLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLat() {
        return latitude;
    }

    public double getLng() {
        return longitude;
    }

    /**
     * Double.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which keeps equals
     * consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MPLatLng)) return false;
        MPLatLng other = (MPLatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Combines both coordinate hashes, so points that differ only in longitude usually get
        // different hashes.
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "MPLatLng(" + latitude + ", " + longitude + ")";
    }
}
