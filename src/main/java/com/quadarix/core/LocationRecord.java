/*
 * Holds one location's data as read from JSON, with Gson binding each annotated field to its key.
 * getName turns escaped line breaks into real ones, and two status bits are read with a missing
 * status counting as set.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

class LocationRecord {
    @SerializedName("name")
    String name;
    /** What the record stands for when it is not a data location ("cluster"). */
    String kind;
    /**
     * Turns each backslash followed by n into a real newline, so one stored line can display as
     * two; a null name stays null.
     */
    public String getName() {
        if (this.name != null) {
            return this.name.replace("\\n", "\n");
        }
        return null;
    }

    @SerializedName("description")
    String description;

    @SerializedName("type")
    String type;

    @SerializedName("floor")
    String floorId;

    @SerializedName("floorName")
    String floorName;

    @SerializedName("venue")
    String venueId;

    @SerializedName("building")
    String buildingId;

    @SerializedName("anchor")
    MPPoint anchor;

    @SerializedName("categories")
    HashMap<String, String> categories;

    @SerializedName("status")
    Integer status;

    @SerializedName("displayRule")
    MPImmutableDisplayRule displayRule;

    @SerializedName("imageURL")
    String imageUrl;

    @SerializedName("fields")
    HashMap<String, MPDataField> fields;

    @SerializedName("aliases")
    String[] aliases;

    @SerializedName("contact")
    HashMap<String, MPDataField> contact;

    @SerializedName("bookable")
    Boolean bookable;

    @SerializedName("activeFrom")
    Long activeFrom;

    @SerializedName("activeTo")
    Long activeTo;

    @SerializedName("locationType")
    String locationType;

    @SerializedName("externalId")
    String externalId;

    @SerializedName("additionalDetails")
    List<MPAdditionalDetail> additionalDetails;

    /**
     * Starts non-null, so a record whose JSON lacks this key still has settings.
     */
    @SerializedName("locationSettings")
    MPLocationSettings locationSettings = new MPLocationSettings(null);


    /**
     * Reads bit 0 of status; e.g. status 2 gives false here but true in hasStatusFlagTwo, and a
     * null status gives true in both.
     */
    final boolean hasStatusFlagOne() {
        return (status == null ? true : (status & 1) != 0);
    }

    final boolean hasStatusFlagTwo() {
        return (status == null ? true : (status & (1 << 1)) != 0);
    }

}
