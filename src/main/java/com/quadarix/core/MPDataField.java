package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Class for depicting a data field as part of the QuadaRix data set
 * Each data field has text, value and type.
 *
 */
public class MPDataField {
    /**
     * Default data type used when no type is given.
     */
    public static final String DEFAULT_TYPE = "text";
    
    /**
     * The JSON keys come from these annotations, not the field names. Changing them changes the
     * serialized format.
     */
    @SerializedName("text")
    private final String text;
    @SerializedName("value")
    private final String value;
    @SerializedName("type")
    private final String type;

    /**
     * Constructs a DataField object based on text, value and type
     *
     * @param text a string (usually reserved for the field name)
     * @param value the value of the field
     * @param type the type of the field (decides on how the value should be parsed)
     */
    public MPDataField(String text, String value, String type) {
        this.text = text;
        this.value = value;
        this.type = type;
    }

    /**
     *
     * @param text a string (usually reserved for the field name)
     * @param value the value of the field
     */
    public MPDataField(String text, String value) {
        this.text = text;
        this.value = value;
        // Always "text" here, whatever the value holds.
        this.type = DEFAULT_TYPE;
    }

    /**
     *
     * @return the text assigned to this field
     */
    public String getText(){ return text; }

    /**
     *
     * @return the type of this data field
     */
    public String getType(){ return type; }

    /**
     *
     * @return the value of this data field
     */
    public String getValue(){ return value; }

    @Override
    public String toString(){
        // Field values are only printed in developer mode. Otherwise the default Object form is
        // used, which shows no contents.
        if(MPDebugLog.isDeveloperMode()) {
            return "text: " + text + ", value: " + value + ", type: " + type;
        } else {
            return super.toString();
        }
    }
}
