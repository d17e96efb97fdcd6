package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The kinds of resource group a data-set manifest lists, each stored in its own folder (JSON in
 * the cache root).
 */
public enum MPUrlResourceGroupType {
    @SerializedName("json") TYPE_JSON(null),
    @SerializedName("images") TYPE_IMAGES("images"),
    @SerializedName("extimages") TYPE_EXT_IMAGES("extimages"),
    @SerializedName("tiles") TYPE_TILES("tiles");

    private final String folderName;

    MPUrlResourceGroupType(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }
}
