/*
 * Holds a parsed directions answer. The nested deserializer builds it key by key and hands each
 * route to Gson's context, so MPRoute's own mapping reads the routes. errorMessage stays
 * package-visible for other code in the package.
 */
package com.quadarix.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A directions answer: its status (OK or an error code), the routes found and the error message.
 */
public class MPRouteResult {
    private String status;
    private List<MPRoute> routes = new ArrayList<>();
    /**
     * Null when the answer has no error_message or sets it to JSON null.
     */
    String errorMessage;

    public String getStatus() {
        return status;
    }

    public List<MPRoute> getRoutes() {
        return routes;
    }

    /**
     * Reads {status, routes [...], error_message}.
     */
    static class MPRouteResultDeserializer implements JsonDeserializer<MPRouteResult> {
        @Override
        public MPRouteResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject o = json.getAsJsonObject();
            MPRouteResult result = new MPRouteResult();
            // A missing status becomes the empty string rather than null, so callers can compare
            // it without a null check.
            result.status = o.has("status") ? o.get("status").getAsString() : "";
            // A routes value that is not an array is skipped, leaving the list empty.
            if (o.has("routes") && o.get("routes").isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray("routes")) {
                    result.routes.add(context.deserialize(e, MPRoute.class));
                }
            }
            // The isJsonNull check keeps a JSON null from reaching getAsString, which throws for
            // JsonNull.
            if (o.has("error_message") && !o.get("error_message").isJsonNull()) {
                result.errorMessage = o.get("error_message").getAsString();
            }
            return result;
        }
    }
}
