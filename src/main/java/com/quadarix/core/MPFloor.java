/*
 * Gson fills the four serialized fields from floor data; the building's administrative id is
 * transient and is set afterwards by code in this package. getLocation turns the floor into a
 * location of its own, and compareTo sorts floors by ascending index.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * A floor of a building: its id, name, index and outline.
 */
public class MPFloor implements Comparable<MPFloor> {
    @SerializedName("id")
    private String floorId;
    @SerializedName("name")
    private String name;
    @SerializedName("floorIndex")
    private int floorIndex;
    @SerializedName("geometry")
    private MPGeometry geometry;
    /**
     * Skipped by Gson; while it is null, getLocation leaves the location without a building.
     */
    transient String buildingAdministrativeId;

    public String getFloorId() {
        return floorId;
    }

    public String getName() {
        return name;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public MPGeometry getGeometry() {
        return geometry;
    }

    /**
     * The floor as a location of type "floor" in the given venue.
     */
    MPLocation getLocation(String venueId) {
        MPLocation.Builder b = new MPLocation.Builder(floorId)
                .setLocationType("floor")
                .setName(name)
                .setFloorIndex(floorIndex)
                .setFloorName(name)
                .setVenue(venueId);
        if (buildingAdministrativeId != null) {
            b.setBuilding(buildingAdministrativeId);
        }
        if (geometry != null) {
            MPPoint p = geometry.getPosition();
            if (p != null) {
                // The position is rebuilt from the geometry's latitude and longitude, with this
                // floor's index added.
                b.setPosition(new MPPoint(p.getLat(), p.getLng(), floorIndex));
            }
            b.setGeometry2(geometry);
        }
        return b.build();
    }

    /** Floors order by their index. */
    @Override
    public int compareTo(MPFloor other) {
        // Integer.compare cannot overflow as subtraction could; floors with the same index compare
        // as equal.
        return Integer.compare(floorIndex, other.floorIndex);
    }
}
