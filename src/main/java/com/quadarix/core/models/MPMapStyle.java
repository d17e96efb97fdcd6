package com.quadarix.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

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

    /** Styles are equal by folder and name, so a style the app builds is one of the venue's. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MPMapStyle)) return false;
        MPMapStyle other = (MPMapStyle) o;
        return Objects.equals(folder, other.folder) && Objects.equals(displayName, other.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(folder, displayName);
    }
}
