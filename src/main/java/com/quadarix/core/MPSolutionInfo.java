/*
 * Holds a solution's id, name, customer id and default language. The fields are package-visible so
 * that MPSolution.getSolutionInfo can fill them, and Gson reads them by their serialized names.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * General facts about a solution: id, name, customer and languages.
 */
public class MPSolutionInfo {
    @SerializedName("id")
    String id;
    @SerializedName("name")
    String name;
    @SerializedName("customerId")
    String customerId;
    @SerializedName("defaultLanguage")
    String defaultLanguage;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }
}
