package com.quadarix.livedata;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The live data a solution has: its data set and the domain types it sends.
 */
public class ActiveLiveDataModel {
    @SerializedName("dataset")
    private String dataset;
    @SerializedName("domainTypes")
    private List<String> domainTypes;

    public String getDataset() {
        return dataset;
    }

    public List<String> getDomainTypes() {
        return domainTypes != null ? domainTypes : new ArrayList<>();
    }
}
