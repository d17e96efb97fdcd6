/*
 * Holds one live data update: ids, topic, domain type, timestamp, an optional position result and
 * a map of raw properties. An instance is filled from JSON, either by Gson through the
 * SerializedName fields or by LiveUpdateDeserializer writing the private fields by reflection. It
 * can also be built from a CiscoDNAEntry. The typed getters read keys from the properties map
 * through getLiveValueForKey and wrap them in property objects, or return null when a key is
 * missing. Gson stores JSON numbers in an Object map as Double and nested objects as
 * LinkedTreeMap, which is why the getters cast through double and read coordinates as a map.
 */
package com.quadarix.livedata;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.quadarix.core.MPPoint;
import com.quadarix.core.MPPositionResultInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Represents a live data update.
 */
@SuppressWarnings("unused")
public class LiveUpdate {
    // The field names below are looked up by name in LiveUpdateDeserializer

    /**
     * the update topic
     */
    @SerializedName("topic")
    private String b;

    /**
     * The sourceID
     */
    @SerializedName("originSourceId")
    private String c;

    /**
     * the domain type
     */
    @SerializedName("domainType")
    private String d;

    /**
     * The ID
     */
    @SerializedName("id")
    private String a;

    /**
     * All the properties
     */
    @SerializedName("properties")
    private HashMap<String, Object> e = new HashMap<>();

    /**
     * The timestamp
     */
    @SerializedName("timestamp")
    private String f;

    /**
     * Set from the "position" JSON field, or to the CiscoDNAEntry itself in the constructor that
     * takes one.
     */
    @SerializedName("position")
    private MPPositionResultInterface g;

    /**
     * Leaves every field null except the properties map, which starts empty.
     * LiveUpdateDeserializer fills the fields afterwards.
     */
    LiveUpdate() {
    }

    /**
     * Copy constructor
     *
     * @param liveUpdate The LiveUpdate object to be copied
     */
    LiveUpdate(LiveUpdate liveUpdate) {
        // The six string and map fields and the position result g are copied.
        a = liveUpdate.getId();
        b = liveUpdate.getTopic();
        c = liveUpdate.getOriginSourceId();
        d = liveUpdate.getDomainType();
        // The copy refers to the same HashMap instance, so a change to the properties through
        // either object shows in both.
        e = liveUpdate.getProperties();
        f = liveUpdate.getTimestamp();
        g = liveUpdate.getPositionResult();
    }

    /**
     * Only the position result, the id and two properties are set. Topic, source, domain type and
     * timestamp stay null, so getLastModified reports the current time.
     */
    LiveUpdate(CiscoDNAEntry ciscoDNAEntry) {
        g = ciscoDNAEntry;
        a = ciscoDNAEntry.getDeviceId();
        e.put("deviceId", ciscoDNAEntry.getDeviceId());
        e.put("tenantId", ciscoDNAEntry.getTennantId());
    }

    private String getTimestamp() {
        return f;
    }

    /**
     * The raw value is unboxed as a boolean, so a non-boolean "available" value throws
     * ClassCastException.
     */
    public AvailabilityProperty getAvailabilityProperty() {
        if(getLiveValueForKey("available") != null){
            boolean isAvailable = (boolean)getLiveValueForKey("available");
            return new AvailabilityProperty(isAvailable, this);
        }
        return null;
    }

    public CO2Property getCO2Property() {
        if(getLiveValueForKey("co2Level") != null){
            double co2 = (double)getLiveValueForKey("co2Level");
            return new CO2Property(co2, this);
        }
        return null;
    }

    /**
     * A JSON number arrives as Double, and the cast truncates it: 3.0 gives 3, and 3.7 also gives
     * 3.
     */
    public CountProperty getCountProperty() {
        if(getLiveValueForKey("count") != null){
            int count = (int)(double)getLiveValueForKey("count");
            return new CountProperty(count, this);
        }
        return null;
    }

    /**
     * Gets the domain type
     *
     * @return The value
     */
    public String getDomainType() {
        return d;
    }

    public HumidityProperty getHumidityProperty() {
        if(getLiveValueForKey("relativeHumidity") != null){
            double humidity = (double)getLiveValueForKey("relativeHumidity");
            return new HumidityProperty(humidity, this);
        }
        return null;
    }

    /**
     * Gets the ID of the update
     *
     * @return The ID
     */
    public String getId() {
        return a;
    }

    /**
     * Returns the raw timestamp text when present. Otherwise it returns Date.toString() of the
     * current moment, so the result changes from call to call.
     */
    public String getLastModified(){
        if (f != null) {
           return f;
        } else{
            return new Date().toString();
        }
    }

    /**
     * The pattern has no time zone, so the text is read in the device's default zone. parse needs
     * only a matching prefix, so trailing text such as a zone suffix is ignored. Text that does
     * not match returns 0, and a missing timestamp returns the current time in milliseconds.
     */
    public long getLastModifiedTimestamp() {
        try {
            if (f != null) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
                return simpleDateFormat.parse(f).getTime();
            } else{
               return new Date().getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * For "coordinates", a map that has both latitude and longitude is turned into an MPPoint. If
     * either one is missing, the raw map is returned. Every other key returns the stored value or
     * null. A null key throws NullPointerException at equals.
     */
    public Object getLiveValueForKey( String key ){
        if ( key.equals("coordinates") ) {
            LinkedTreeMap<String, Double> coords = (LinkedTreeMap<String, Double>) getProperties().get("coordinates");
            if (coords != null && coords.get("latitude") != null && coords.get("longitude") != null) {
                double latitude = coords.get("latitude");
                double longitude = coords.get("longitude");

                return new MPPoint(latitude, longitude);
            }
        }

        return getProperties().get(key);
    }

    /**
     * Both counts must be present. Each one is truncated to an int as in getCountProperty.
     */
    public OccupancyProperty getOccupancyProperties() {
        if(getLiveValueForKey("nrOfPeople") != null && getLiveValueForKey("capacity") != null){
            int nrOfPeople = (int)(double)getLiveValueForKey("nrOfPeople");
            int capacity = (int)(double)getLiveValueForKey("capacity");

            return new OccupancyProperty( nrOfPeople, capacity,this);
        }
        return null;
    }

    /**
     * Gets the origin source ID of the update
     *
     * @return The ID
     */
    public String getOriginSourceId() {
        return c;
    }

    public PositionProperty getPositionProperty() {
        // The instanceof check passes only when the coordinates were converted to an MPPoint,
        // which guards the cast below.
        if(getLiveValueForKey("floor") != null && getLiveValueForKey("coordinates") instanceof MPPoint){
            int floor = (int)(double)getLiveValueForKey("floor");
            MPPoint coords = (MPPoint) getLiveValueForKey("coordinates");

            return new PositionProperty(floor, coords,this);
        }
        return null;
    }

    public MPPositionResultInterface getPositionResult() {
        return g;
    }

    /**
     * Get the properties of the live update
     *
     * @return The collection of properties
     */
    public HashMap<String, Object> getProperties() {
        return e;
    }

    /**
     * The temperature is truncated to a whole number, so 21.6 becomes 21.
     */
    public TemperatureProperty getTemperatureProperty() {
        if(getLiveValueForKey("temperature") != null){
            int temperature = (int)(double)getLiveValueForKey("temperature");
            return new TemperatureProperty(temperature, this);
        }
        return null;
    }

    /**
     * Gets the topic for the update
     *
     * @return The topic
     */
    public String getTopic() {
        return b;
    }

    /**
     * Copies each JSON key into its field only when the key is present. The reflective lookups
     * depend on the field names a through g staying as declared. Any exception in a step, such as
     * a JSON null or a value that is not a string, is swallowed and leaves that field at its
     * default. A missing "properties" key keeps the empty map. Input that is not a JSON object
     * yields null.
     */
    static class LiveUpdateDeserializer implements JsonDeserializer<LiveUpdate> {
        @Override
        public LiveUpdate deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {

            if (json != null && json.isJsonObject()) {
                JsonObject jsonObject = json.getAsJsonObject();
                LiveUpdate result = new LiveUpdate();

                if (jsonObject.has("id")) {
                    try {
                        Field x = LiveUpdate.class.getDeclaredField("a");
                        x.setAccessible(true);
                        x.set(result, jsonObject.get("id").getAsString());
                    } catch (Exception ignore) {
                    }
                }

                if (jsonObject.has("topic")) {
                    try {
                        Field x = LiveUpdate.class.getDeclaredField("b");
                        x.setAccessible(true);
                        x.set(result, jsonObject.get("topic").getAsString());
                    } catch (Exception ignore) {
                    }
                }

                if (jsonObject.has("originSourceId")) {
                    try {
                        Field x = LiveUpdate.class.getDeclaredField("c");
                        x.setAccessible(true);
                        x.set(result, jsonObject.get("originSourceId").getAsString());
                    } catch (Exception ignore) {
                    }
                }

                if (jsonObject.has("domainType")) {
                    try {
                        Field x = LiveUpdate.class.getDeclaredField("d");
                        x.setAccessible(true);
                        x.set(result, jsonObject.get("domainType").getAsString());
                    } catch (Exception ignore) {
                    }
                }

                if (jsonObject.has("properties")) {
                    try {
                        Field x = LiveUpdate.class.getDeclaredField("e");
                        x.setAccessible(true);
                        // The TypeToken makes the context build a HashMap<String, Object> rather
                        // than some other Map type, which the field's HashMap type needs.
                        x.set(result, context.deserialize(jsonObject.get("properties"), new TypeToken<HashMap<String, Object>>(){}.getType()));
                    } catch (Exception ignore) {
                    }
                }

                if (jsonObject.has("timestamp")) {
                    try {
                        Field x = LiveUpdate.class.getDeclaredField("f");
                        x.setAccessible(true);
                        x.set(result, jsonObject.get("timestamp").getAsString());
                    } catch (Exception ignore) {
                    }
                }

                if (jsonObject.has("position")) {
                    try {
                        Field x = LiveUpdate.class.getDeclaredField("g");
                        x.setAccessible(true);
                        // Gson cannot build an interface type without a registered adapter. If
                        // this call fails, the exception is caught and g stays null.
                        x.set(result, context.deserialize(jsonObject.get("position"), MPPositionResultInterface.class));
                    } catch (Exception ignore) {
                    }
                }

                return result;
            }
            return null;
        }
    }

}
