package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of an additional detail of a location.
 */
public enum MPDetailType {
    @SerializedName("email") EMAIL,
    @SerializedName("phone") PHONE,
    @SerializedName("url") URL,
    @SerializedName("openinghours") OPENING_HOURS,
    @SerializedName("text") TEXT
}
