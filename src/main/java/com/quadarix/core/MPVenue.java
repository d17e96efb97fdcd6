/*
 * Holds a venue that its nested deserializer fills key by key. The deserializer also keeps the raw
 * JSON text, so isSameAs can tell whether two loads match exactly. Getters replace absent values
 * with fallbacks: an anchor taken from the geometry, empty lists, an empty tile URL and a fresh
 * MPVenueInfo. As an MPEntity it reports its anchor and geometry bounds. getLocation presents it
 * as a location of type venue.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import com.quadarix.core.models.MPMapStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A venue: a site of one or more buildings, with its outline, anchor and default floor.
 * dataChangeType tells how it changed since the last load (0 unchanged, 1 added, 2 updated,
 * 3 deleted).
 */
public class MPVenue implements MPEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("administrativeId")
    private String administrativeId;
    @SerializedName("defaultFloor")
    private int defaultFloor;
    @SerializedName("graphId")
    private String graphId;
    @SerializedName("anchor")
    private MPPoint anchor;
    @SerializedName("geometry")
    private MPGeometry geometry;
    @SerializedName("venueInfo")
    private MPVenueInfo venueInfo;
    @SerializedName("mapStyles")
    private List<MPMapStyle> mapStyles;
    @SerializedName("tilesUrl")
    private String tilesUrl;
    /**
     * Every new venue starts at 1 (added); transient keeps this field, groupId and json out of
     * Gson serialization.
     */
    transient int dataChangeType = 1;
    transient int groupId;
    /**
     * The raw object text captured by the deserializer; isSameAs compares this text.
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

    public int getDefaultFloor() {
        return defaultFloor;
    }

    public String getGraphId() {
        return graphId;
    }

    /**
     * Whether the venue has a route graph, so that directions can be asked for within it.
     */
    public boolean hasGraph() {
        // Null and empty graph ids both count as no graph.
        return graphId != null && !graphId.isEmpty();
    }

    public MPPoint getAnchor() {
        // The geometry's position is cached in anchor on the first call, so later calls return
        // that same point without asking the geometry again.
        if (anchor == null && geometry != null) {
            anchor = geometry.getPosition();
        }
        return anchor;
    }

    public MPGeometry getGeometry() {
        return geometry;
    }

    public List<MPMapStyle> getMapStyles() {
        // Returns a new empty list on each call when none was loaded.
        return mapStyles != null ? mapStyles : new ArrayList<>();
    }

    /** The URL template of the venue's tiles ({style}, {floor}, {z}, {x}, {y}); empty without tiles. */
    public String getTilesUrl() {
        return tilesUrl != null ? tilesUrl : "";
    }

    /** The first of the venue's map styles, or null when it has none. */
    public MPMapStyle getDefaultMapStyle() {
        return mapStyles != null && !mapStyles.isEmpty() ? mapStyles.get(0) : null;
    }

    public MPVenueInfo getVenueInfo() {
        // Returns a new, empty MPVenueInfo on each call when none was loaded, so changes to it are
        // not kept.
        return venueInfo != null ? venueInfo : new MPVenueInfo();
    }

    /**
     * The outline as a multipolygon (a polygon outline becomes a multipolygon of one).
     */
    MPMultiPolygonGeometry getBoundsGeometry() {
        if (geometry instanceof MPMultiPolygonGeometry) {
            return (MPMultiPolygonGeometry) geometry;
        }
        if (geometry instanceof MPPolygonGeometry) {
            // The polygon's rings become the single polygon of a new multipolygon; a polygon with
            // one outer ring gives a multipolygon of one polygon with one ring.
            return new MPMultiPolygonGeometry(new double[][][][]{((MPPolygonGeometry) geometry).getCoordinates()});
        }
        // Any other geometry, or none, gives an empty multipolygon rather than null.
        return new MPMultiPolygonGeometry(new double[0][][][]);
    }

    public boolean isInside(MPPoint point) {
        // A null point or a venue without geometry counts as outside.
        return point != null && geometry != null && geometry.isInside(point.getLatLng());
    }

    int getDataChangeType() {
        return dataChangeType;
    }

    /**
     * The venue as a location of type "venue".
     */
    MPLocation getLocation() {
        // The display name prefers venueInfo's name over the venue's own, and the venue field
        // takes administrativeId, not id.
        MPLocation.Builder b = new MPLocation.Builder(id)
                .setLocationType("venue")
                .setName(venueInfo != null && venueInfo.getName() != null ? venueInfo.getName() : name)
                .setVenue(administrativeId);
        // Going through getAnchor lets a position derived from the geometry reach the location
        // too.
        if (getAnchor() != null) {
            b.setPosition(getAnchor());
        }
        if (geometry != null) {
            b.setGeometry2(geometry);
        }
        return b.build();
    }

    boolean isSameAs(MPVenue other) {
        // True only when both texts are identical; a venue not built by the deserializer has null
        // json and matches nothing, not even itself.
        return other != null && json != null && json.equals(other.json);
    }

    @Override
    public boolean isPoint() {
        // Venues never report themselves as points.
        return false;
    }

    @Override
    public MPPoint getPosition() {
        return getAnchor();
    }

    @Override
    public MPLatLngBounds getBounds() {
        // No geometry means no bounds, so this returns null.
        return getGeometry() != null ? getGeometry().getLatLngBounds() : null;
    }

    public static class MPVenueDeserializer implements JsonDeserializer<MPVenue> {
        @Override
        public MPVenue deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            MPVenue v = new MPVenue();
            v.id = string(o, "id");
            v.name = string(o, "name");
            v.administrativeId = string(o, "administrativeId");
            v.graphId = string(o, "graphId");
            v.tilesUrl = string(o, "tilesUrl");
            // A missing defaultFloor gives floor 0.
            v.defaultFloor = o.has("defaultFloor") ? o.get("defaultFloor").getAsInt() : 0;
            // Nested objects go through Gson's context, so whatever adapters are registered for
            // these types read them; a missing key leaves the field null.
            v.anchor = o.has("anchor") ? context.deserialize(o.get("anchor"), MPPoint.class) : null;
            v.geometry = o.has("geometry") ? context.deserialize(o.get("geometry"), MPGeometry.class) : null;
            v.venueInfo = o.has("venueInfo") ? context.deserialize(o.get("venueInfo"), MPVenueInfo.class) : null;
            // The TypeToken keeps the List<MPMapStyle> element type for the context; without the
            // key, getMapStyles falls back to an empty list.
            v.mapStyles = o.has("mapStyles") ? context.deserialize(o.get("mapStyles"), new com.google.gson.reflect.TypeToken<List<MPMapStyle>>() { }.getType()) : null;
            // The whole object's text is stored for isSameAs.
            v.json = o.toString();
            return v;
        }
    }

    /**
     * Missing keys and JSON nulls both give null rather than throwing.
     */
    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
