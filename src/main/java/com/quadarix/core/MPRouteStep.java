/*
 * Holds one step of a route leg. It is built in one of two ways: by the walking constructor for
 * offline routes, or by the nested deserializer from an answer's JSON. The deserializer reads
 * coordinates and numbers through small helpers that turn missing values into null or 0. It reads
 * nested steps back through Gson's context. Package code adjusts highway, maneuver, travel mode,
 * instructions and sub-steps afterwards through package-private setters. The routeContext string
 * drives the three is... checks.
 */
package com.quadarix.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One step of a route leg: where it starts and ends, its distance (metres) and duration
 * (seconds), the points it follows, the way it takes (highway), the turn (maneuver), the travel
 * mode, and the steps it may be made of.
 */
public class MPRouteStep {
    private MPRouteCoordinate startLocation;
    private MPRouteCoordinate endLocation;
    private double distance;
    private double duration;
    /**
     * Starts empty, so a deserialized step without geometry still gives a list; the walking
     * constructor replaces it with the caller's list.
     */
    private List<MPRouteCoordinate> geometry = new ArrayList<>();
    private String highway;
    private String abutters;
    private String maneuver;
    private String travelMode;
    private String htmlInstructions;
    private String routeContext;
    /**
     * Left null, not empty, when a step has no sub-steps; the deserializer sets it only when the
     * answer holds a steps array.
     */
    private List<MPRouteStep> steps;

    public MPRouteStep() {
    }

    /** A walked step of an offline route. */
    MPRouteStep(List<MPRouteCoordinate> geometry, double distance, double duration, String highway, String routeContext) {
        this.geometry = geometry;
        // The geometry needs at least one point: start and end are its first and last entries, and
        // an empty list throws IndexOutOfBoundsException. A one-point list makes start and end the
        // same coordinate object.
        this.startLocation = geometry.get(0);
        this.endLocation = geometry.get(geometry.size() - 1);
        this.distance = distance;
        this.duration = duration;
        this.highway = highway;
        this.routeContext = routeContext;
        // Steps built by this constructor are walking, whatever highway they follow.
        this.travelMode = MPTravelMode.WALKING;
    }

    public MPRouteCoordinate getStartLocation() {
        return startLocation;
    }

    public MPRouteCoordinate getEndLocation() {
        return endLocation;
    }

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }

    public List<MPRouteCoordinate> getGeometry() {
        return geometry;
    }

    public String getHighway() {
        return highway;
    }

    void setHighway(String highway) {
        this.highway = highway;
    }

    public String getAbutters() {
        return abutters;
    }

    void setAbutters(String abutters) {
        this.abutters = abutters;
    }

    public String getManeuver() {
        return maneuver;
    }

    void setManeuver(String maneuver) {
        this.maneuver = maneuver;
    }

    public String getTravelMode() {
        return travelMode;
    }

    void setTravelMode(String travelMode) {
        this.travelMode = travelMode;
    }

    /** The travel mode as MPTravelMode's vehicle code. */
    int getTravelModeVehicle() {
        // The mode is upper-cased first, so "driving" maps to 2; a null or unknown mode gives 0.
        return MPTravelMode.toVehicle(travelMode);
    }

    public String getHtmlInstructions() {
        return htmlInstructions;
    }

    void setHtmlInstructions(String htmlInstructions) {
        this.htmlInstructions = htmlInstructions;
    }

    /** InsideBuilding, OutsideOnVenue or OutsideVenue. */
    public String getRouteContext() {
        return routeContext;
    }

    boolean isInsideBuilding() {
        // The match ignores case, so "insidebuilding" also counts; a null context matches none of
        // the three checks.
        return "InsideBuilding".equalsIgnoreCase(routeContext);
    }

    boolean isOutsideOnVenue() {
        return "OutsideOnVenue".equalsIgnoreCase(routeContext);
    }

    boolean isOutsideVenue() {
        return "OutsideVenue".equalsIgnoreCase(routeContext);
    }

    public List<MPRouteStep> getSteps() {
        return steps;
    }

    void setSteps(List<MPRouteStep> steps) {
        this.steps = steps;
    }

    /**
     * Reads a step of a directions answer: {start_location, end_location ({lat, lng, zLevel,
     * label}), distance{value}, duration{value}, geometry [{lat, lng, zLevel}], highway, abutters,
     * maneuver, travel_mode, html_instructions, routeContext, steps}.
     */
    static class MPRouteStepDeserializer implements JsonDeserializer<MPRouteStep> {
        @Override
        public MPRouteStep deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            MPRouteStep step = new MPRouteStep();
            // coordinate returns null when the key is missing or not an object, so either end can
            // be null.
            step.startLocation = coordinate(o.get("start_location"));
            step.endLocation = coordinate(o.get("end_location"));
            // Both accept a bare number or {"value": n}: {"value": 12.5} gives 12.5, and a missing
            // key gives 0.
            step.distance = value(o.get("distance"));
            step.duration = value(o.get("duration"));
            if (o.has("geometry") && o.get("geometry").isJsonArray()) {
                // Each entry goes through coordinate, so an entry that is not an object adds null
                // to the list.
                for (JsonElement e : o.getAsJsonArray("geometry")) step.geometry.add(coordinate(e));
            }
            step.highway = string(o, "highway");
            step.abutters = string(o, "abutters");
            step.maneuver = string(o, "maneuver");
            step.travelMode = string(o, "travel_mode");
            step.htmlInstructions = string(o, "html_instructions");
            step.routeContext = string(o, "routeContext");
            if (o.has("steps") && o.get("steps").isJsonArray()) {
                // The TypeToken carries List<MPRouteStep> as the full generic type, which a raw
                // List.class would lose, so the context can build MPRouteStep elements.
                step.steps = context.deserialize(o.get("steps"), new TypeToken<List<MPRouteStep>>() {}.getType());
            }
            return step;
        }

        private static String string(JsonObject o, String key) {
            // Missing keys and JSON nulls both give null rather than throwing.
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
        }

        /** A number, or an object holding it under "value". */
        private static double value(JsonElement e) {
            if (e == null || e.isJsonNull()) return 0;
            // An object without "value" gives 0 rather than failing.
            if (e.isJsonObject()) return e.getAsJsonObject().has("value") ? e.getAsJsonObject().get("value").getAsDouble() : 0;
            return e.getAsDouble();
        }

        private static MPRouteCoordinate coordinate(JsonElement e) {
            // A missing, null or non-object element gives null, and the caller stores that null as
            // is.
            if (e == null || !e.isJsonObject()) return null;
            JsonObject c = e.getAsJsonObject();
            // lat and lng are required: if either is absent, c.get returns null and the call
            // throws a NullPointerException. A missing zLevel means floor 0.
            MPRouteCoordinate coordinate = new MPRouteCoordinate(c.get("lat").getAsDouble(), c.get("lng").getAsDouble(),
                    c.has("zLevel") ? c.get("zLevel").getAsInt() : 0);
            // The label stays null unless the JSON carries one, as it does for points where a step
            // starts or ends at a named place.
            coordinate.label = string(c, "label");
            return coordinate;
        }
    }
}
