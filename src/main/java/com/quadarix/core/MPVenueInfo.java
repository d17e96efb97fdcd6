/*
 * Gson fills these fields from the JSON keys name and aliases, and the getters hand them out.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * A venue's display information: its name and aliases.
 */
public class MPVenueInfo {
    @SerializedName("name")
    private String name;
    @SerializedName("aliases")
    private String[] aliases;

    public String getName() {
        return name;
    }

    public String[] getAliases() {
        // A missing aliases array gives a new empty array, so callers can loop without a null
        // check.
        return aliases == null ? new String[0] : aliases;
    }
}
