package com.quadarix.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * QuadaRix JSON parser. This class is used internally by the SDK to convert data objects to and from JSON format.
 */
public class MPJsonParser {

    // Map of types and their corresponding type adapters
    private static final HashMap typeAdapters = new HashMap();
    /**
     * Must stay below typeAdapters. Static fields initialize in textual order, and
     * createDefaultGson writes into typeAdapters, which would still be null if it were declared
     * later.
     */
    private static Gson gson = createDefaultGson();

    /**
     * Parses a JSON string and returns an instance of the provided Class.
     *
     * @param json    JSON String
     * @param typeOfT The Class
     * @return An object of type T from the JSON string, or null if {@code json} is null.
     * @throws JsonSyntaxException if json is not a valid representation for an object of type
     */
    public static <T> T parse(String json, Class<T> typeOfT) throws JsonSyntaxException {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Creates a JSON string from an object.
     *
     * @param object The Source object.
     * @return A JSON string.
     */
    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }

    /**
     * Parses a JSON string and returns an instance of the provided Type.
     *
     * @param json    JSON String
     * @param typeOfT The Type
     * @return An object of type T from the JSON string, or null if {@code json} is null.
     * @throws JsonSyntaxException if json is not a valid representation for an object of type
     */
    public static <T> T parse(String json, Type typeOfT) throws JsonSyntaxException {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Creates a JSON string from an object.
     *
     * @param src         The Source object.
     * @param srcType     Hint for the encoding type.
     * @return A JSON string.
     */
    public static <T> String toJson(T src, Class<T> srcType) {
        return gson.toJson(src, srcType);
    }

    /**
     * Parses a JSON stream and returns an instance of the provided Class.
     *
     * @param inputStream JSON input stream.
     * @param typeOfT     The Class
     * @return An object of type T from the JSON stream.
     * @throws JsonSyntaxException if json is not a valid representation for an object of type
     * @throws JsonIOException     If a problem occurs reading from the Reader.
     */
    public static <T> T parse(InputStream inputStream, Class<T> typeOfT) throws JsonSyntaxException, JsonIOException {
        // The reader uses the platform default charset and is not closed here, so the caller still
        // owns inputStream and must close it.
        return gson.fromJson(new InputStreamReader(inputStream), typeOfT);
    }

    /**
     * Creates a JSON string from an object.
     *
     * @param src         The Source object.
     * @param typeOfSrc   Hint for the encoding type.
     * @return A JSON string.
     */
    public static <T> String toJson(T src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }

    /**
     * Parses a JSON stream and returns an instance of the provided Type.
     *
     * @param inputStream JSON input stream.
     * @param typeOfT     The Type
     * @return An object of type T from the JSON stream.
     * @throws JsonSyntaxException if json is not a valid representation for an object of type
     * @throws JsonIOException     If a problem occurs reading from the Reader.
     */
    public static <T> T parse(InputStream inputStream, Type typeOfT) throws JsonSyntaxException, JsonIOException {
        // Same charset and ownership rules as the Class overload above.
        return gson.fromJson(new InputStreamReader(inputStream), typeOfT);
    }

    /**
     * Parses a JSON object and returns an instance of the provided Class.
     *
     * @param json   JSON object
     * @param classOfT The Class
     * @return An object of type T from the JSON element, or null if {@code json} is null.
     * @throws JsonSyntaxException if json is not a valid representation for an object of type
     */
    public static <T> T parse(JsonElement json, Class<T> classOfT) throws  JsonSyntaxException{
        return gson.fromJson(json, classOfT);
    }

    /**
     * Parses a JSON object and returns an instance of the provided Type.
     *
     * @param json   JSON object
     * @param typeOfT The Type
     * @return An object of type T from the JSON element, or null if {@code json} is null.
     * @throws JsonSyntaxException if json is not a valid representation for an object of type
     */
    public static <T> T parse(JsonElement json, Type typeOfT) throws JsonSyntaxException {
        return gson.fromJson(json, typeOfT);
    }

    /**
     * Builds from every entry in typeAdapters, so adapters registered earlier survive each
     * rebuild.
     */
    private static Gson buildGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Entries are only ever put with a Type key, which keeps this unchecked cast of the raw
        // map valid.
        for (Map.Entry<Type,Object> entry: (Set<Map.Entry<Type,Object>>) typeAdapters.entrySet() ) {
            gsonBuilder.registerTypeAdapter(entry.getKey(), entry.getValue() );
        }

        return gsonBuilder.create();
    }

    /**
     * Fills the map with the default adapters and builds a Gson from the whole map, but does not
     * assign gson itself. Calling it again resets these types to their defaults, replacing any
     * adapters registered for them.
     */
    static Gson createDefaultGson() {

        typeAdapters.put( MPGeometry.class, new MPLocationGeometryDeserializer() );
        typeAdapters.put( MPPolygonGeometry.class, new MPPolygonGeometry.GeoJSONFeatureAdapter() );
        typeAdapters.put( MPMultiPolygonGeometry.class, new MPMultiPolygonGeometry.GeoJSONFeatureAdapter() );
        typeAdapters.put( MPPoint.class, new MPPoint.GeoJSONFeatureAdapter() );
        typeAdapters.put( MPRouteStep.class, new MPRouteStep.MPRouteStepDeserializer() );
        typeAdapters.put( MPBooking.class, new MPBooking.MPBookingDeserializer() );
        typeAdapters.put( MPRouteResult.class, new MPRouteResult.MPRouteResultDeserializer() );
        typeAdapters.put( MPLocation.class, new MPLocation.MPLocationDeserializer() );
        typeAdapters.put( MPVenue.class, new MPVenue.MPVenueDeserializer() );
        typeAdapters.put( MPBuilding.class, new MPBuilding.MPBuildingDeserializer() );

        return buildGson();
    }

    /**
     * Adds or replaces the adapter for type. gson is rebuilt whenever the entry for type changes,
     * so a replaced adapter takes effect immediately.
     */
    public static void registerTypeAdapter( Type type, Object typeAdapter ) {
        Object oldValue = typeAdapters.put( type, typeAdapter );

        // If the entry for the specified type changed we rebuild Gson
        if ( oldValue != typeAdapter ) {
            gson = buildGson();
        }
    }

}
