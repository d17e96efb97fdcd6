package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of an app menu in the app config: its name, category key and icon.
 */
public class MPMenuInfo {
    @SerializedName("name")
    private String name;
    @SerializedName("categoryKey")
    private String categoryKey;
    @SerializedName("iconUrl")
    private String iconUrl;

    public String getName() {
        return name;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
