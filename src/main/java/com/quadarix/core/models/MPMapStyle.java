package com.quadarix.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * A tile style of a venue: the folder its tiles are in and the name shown for it.
 */
public class MPMapStyle {
    @SerializedName("folder")
    private final String folder;
    @SerializedName("displayName")
    private final String displayName;

    public MPMapStyle(String folder, String displayName) {
        this.folder = folder;
        this.displayName = displayName;
    }

    public String getFolder() {
        return folder;
    }

    public String getDisplayName() {
        return displayName;
    }
}
