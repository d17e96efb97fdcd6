package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data set of the solution: its name, the venues it covers and its estimated size.
 */
public class MPDataSet {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("requestedVenues")
    private List<String> requestedVenues;
    @SerializedName("totalEstimatedSize")
    private long totalEstimatedSize;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getRequestedVenues() {
        return requestedVenues;
    }

    public long getTotalEstimatedSize() {
        return totalEstimatedSize;
    }
}
