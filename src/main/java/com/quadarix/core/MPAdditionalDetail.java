package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * An extra detail of a location (e-mail, phone, web address, opening hours, text) with its
 * display text and icon.
 */
public class MPAdditionalDetail {
    @SerializedName("key")
    private String key;
    @SerializedName("detailType")
    private MPDetailType detailType;
    @SerializedName("value")
    private String value;
    @SerializedName("displayText")
    private String displayText;
    @SerializedName("icon")
    private String icon;
    @SerializedName("active")
    private boolean active = true;

    public String getKey() {
        return key;
    }

    public MPDetailType getDetailType() {
        return detailType;
    }

    public String getValue() {
        return value;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isActive() {
        return active;
    }
}
