package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Per-location or per-type settings; a null value means "not set here".
 */
public class MPLocationSettings {
    @SerializedName("selectable")
    private Boolean selectable;

    MPLocationSettings(Boolean selectable) {
        this.selectable = selectable;
    }

    public Boolean getSelectable() {
        return selectable;
    }
}
