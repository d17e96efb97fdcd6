package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * A location category: its key and its name in the loaded language.
 */
public class MPCategory {
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;
    transient int groupId;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
