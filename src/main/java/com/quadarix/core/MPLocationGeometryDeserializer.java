/*
 * Turns a GeoJSON geometry object into a point, polygon or multipolygon by reading its "type"
 * field and handing the whole object to that class's own adapter. The Gson context is passed
 * along, so each adapter can use it to map its coordinate arrays.
 */
package com.quadarix.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a GeoJSON geometry as the MPGeometry its "type" names (Point, Polygon, MultiPolygon);
 * other types give null.
 */
class MPLocationGeometryDeserializer implements JsonDeserializer<MPGeometry> {
    @Override
    public MPGeometry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Null input and non-object JSON, such as arrays, primitives or JSON null, give null
        // instead of an exception.
        if (json == null || !json.isJsonObject()) return null;
        JsonObject o = json.getAsJsonObject();
        // A missing "type" becomes the empty string, which avoids switching on null and falls
        // through to the default branch.
        String type = o.has("type") ? o.get("type").getAsString() : "";
        switch (type) {
            case "Point":
                return new MPPoint.GeoJSONFeatureAdapter().deserialize(o, MPPoint.class, context);
            case "Polygon":
                return new MPPolygonGeometry.GeoJSONFeatureAdapter().deserialize(o, MPPolygonGeometry.class, context);
            case "MultiPolygon":
                return new MPMultiPolygonGeometry.GeoJSONFeatureAdapter().deserialize(o, MPMultiPolygonGeometry.class, context);
            default:
                return null;
        }
    }
}
