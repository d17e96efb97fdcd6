package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * A user role of the solution (its id and its name in the loaded language).
 */
public class MPUserRole {
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MPUserRole && key != null && key.equals(((MPUserRole) o).key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
