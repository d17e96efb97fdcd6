package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * A location type of the solution (e.g. "Office") and its display settings.
 */
public class MPPOIType {
    @SerializedName("name")
    String name;
    @SerializedName("displayRule")
    MPImmutableDisplayRule displayRule = new MPImmutableDisplayRule();
    @SerializedName("locationSettings")
    MPLocationSettings locationSettings;

    public String getName() {
        return name;
    }

    MPImmutableDisplayRule getDisplayRule() {
        return displayRule;
    }

    /**
     * Whether locations of this type can be selected: true unless the settings say otherwise.
     */
    public boolean getSelectable() {
        return locationSettings == null || locationSettings.getSelectable() == null || locationSettings.getSelectable();
    }
}
