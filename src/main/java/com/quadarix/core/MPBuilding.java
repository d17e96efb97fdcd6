/*
 * A custom Gson deserializer reads a building, sorts its floors by index and stamps each floor
 * with the building's administrative id. It also keeps the raw JSON so that isSameAs can compare a
 * later load against it. MPBuildingCollection.isEqualTo writes dataChangeType, and floor lookups
 * scan the sorted list. getLocation turns the building into an MPLocation, filling in the anchor
 * from the outline first when needed.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A building of a venue, with its floors (sorted by index). dataChangeType as in MPVenue.
 */
public class MPBuilding implements MPEntity {
    private String id;
    private String name;
    private String administrativeId;
    private String venueId;
    private String[] aliases;
    private MPPoint anchor;
    private MPGeometry geometry;
    /**
     * With no default floor given, getDefaultFloor returns null unless some floor really has index
     * Integer.MAX_VALUE.
     */
    private int defaultFloor = Integer.MAX_VALUE;
    private final List<MPFloor> floors = new ArrayList<>();
    /**
     * Starts at 1, so a building that has never been compared counts as new.
     * MPBuildingCollection.isEqualTo sets 0 (same), 1 (new) or 2 (changed).
     */
    transient int dataChangeType = 1;
    transient int groupId;
    /**
     * The source object's text, set only by the deserializer. It is the sole basis of isSameAs.
     */
    private transient String json;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAdministrativeId() {
        return administrativeId;
    }

    public String getVenueId() {
        return venueId;
    }

    /**
     * Returns a fresh empty array when no aliases were given, so callers can always iterate.
     * Otherwise it returns the stored array itself.
     */
    public String[] getAliases() {
        return aliases == null ? new String[0] : aliases;
    }

    public MPPoint getAnchor() {
        return anchor;
    }

    public MPGeometry getGeometry() {
        return geometry;
    }

    /**
     * The live, index-sorted list, not a copy.
     */
    public List<MPFloor> getFloors() {
        return floors;
    }

    /** The default floor's index, or Integer.MAX_VALUE when the building names none. */
    public int getDefaultFloorIndex() {
        return defaultFloor;
    }

    public MPFloor getDefaultFloor() {
        return getFloorByIndex(defaultFloor);
    }

    public boolean hasFloorIndex(int floorIndex) {
        return getFloorByIndex(floorIndex) != null;
    }

    /** The floors by index, in index order. */
    public java.util.SortedMap<Integer, MPFloor> getFloorsByIndex() {
        java.util.TreeMap<Integer, MPFloor> map = new java.util.TreeMap<>();
        // If two floors share an index, the later one in the list replaces the earlier in the map.
        for (MPFloor f : floors) map.put(f.getFloorIndex(), f);
        return map;
    }

    public MPFloor getFloorByIndex(int floorIndex) {
        // Linear scan that returns the first match, or null when no floor has the index.
        for (MPFloor f : floors) {
            if (f.getFloorIndex() == floorIndex) return f;
        }
        return null;
    }

    public boolean isInside(MPPoint point) {
        // False when the point or the outline is missing.
        return point != null && geometry != null && geometry.isInside(point.getLatLng());
    }

    /**
     * Takes the anchor from the outline when the data gave none.
     */
    void computeAnchor() {
        if (anchor == null && geometry != null) {
            anchor = geometry.getPosition();
        }
    }

    int getDataChangeType() {
        return dataChangeType;
    }

    /**
     * The building as a location of type "building" in the given venue.
     */
    MPLocation getLocation(String venueId) {
        // Runs first so that a building with only an outline still gets a position.
        computeAnchor();
        MPLocation.Builder b = new MPLocation.Builder(id)
                .setLocationType("building")
                .setName(name)
                .setBuilding(administrativeId)
                .setVenue(venueId);
        if (anchor != null) {
            b.setPosition(anchor);
        }
        if (geometry != null) {
            b.setGeometry2(geometry);
        }
        return b.build();
    }

    /**
     * Drops the floors.
     */
    void clear() {
        floors.clear();
    }

    boolean isSameAs(MPBuilding other) {
        // False whenever either side has no stored JSON. A building not built by the deserializer
        // is therefore never the same as any other, itself included.
        return other != null && json != null && json.equals(other.json);
    }

    @Override
    public boolean isPoint() {
        return false;
    }

    @Override
    public MPPoint getPosition() {
        return getAnchor();
    }

    @Override
    public MPLatLngBounds getBounds() {
        return getGeometry() != null ? getGeometry().getLatLngBounds() : null;
    }

    public static class MPBuildingDeserializer implements JsonDeserializer<MPBuilding> {
        @Override
        public MPBuilding deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            MPBuilding b = new MPBuilding();
            b.id = MPVenue.string(o, "id");
            b.name = MPVenue.string(o, "name");
            b.administrativeId = MPVenue.string(o, "administrativeId");
            b.venueId = MPVenue.string(o, "venueId");
            // A JSON null keeps the MAX_VALUE default. A non-numeric value makes getAsInt throw.
            if (o.has("defaultFloor") && !o.get("defaultFloor").isJsonNull()) b.defaultFloor = o.get("defaultFloor").getAsInt();
            b.aliases = o.has("aliases") ? context.deserialize(o.get("aliases"), String[].class) : null;
            b.anchor = o.has("anchor") ? context.deserialize(o.get("anchor"), MPPoint.class) : null;
            b.geometry = o.has("geometry") ? context.deserialize(o.get("geometry"), MPGeometry.class) : null;
            // Floors may come as an array or as an object keyed by string. For an object only the
            // values are kept.
            if (o.has("floors") && !o.get("floors").isJsonNull()) {
                JsonElement f = o.get("floors");
                if (f.isJsonArray()) {
                    List<MPFloor> list = context.deserialize(f, new TypeToken<List<MPFloor>>() { }.getType());
                    b.floors.addAll(list);
                } else {
                    Map<String, MPFloor> map = context.deserialize(f, new TypeToken<Map<String, MPFloor>>() { }.getType());
                    b.floors.addAll(map.values());
                }
            }
            for (MPFloor floor : b.floors) {
                // Each floor learns its building's administrative id here, since the floor JSON
                // does not carry it.
                floor.buildingAdministrativeId = b.administrativeId;
            }
            // Collections.sort is stable, so floors with equal indices keep their input order.
            Collections.sort(b.floors, Comparator.comparingInt(MPFloor::getFloorIndex));
            b.json = o.toString();
            return b;
        }
    }
}
