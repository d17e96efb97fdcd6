/*
 * Holds the solution as Gson reads it, plus a cache folder that package code sets afterwards.
 * Getters fill in absent data: an empty language list, and a config that getConfig creates on
 * first use. Because of that, the 3D, clustering and watermark flags are read through getConfig
 * and never meet a null config. getSolutionInfo copies the identity fields into a separate
 * MPSolutionInfo.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The solution the API key opens: languages, location types, enabled modules and settings.
 */
public class MPSolution {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("customerId")
    private String customerId;
    @SerializedName("defaultLanguage")
    private String defaultLanguage;
    @SerializedName("availableLanguages")
    private List<String> availableLanguages;
    @SerializedName("types")
    private List<MPPOIType> types;
    @SerializedName("config")
    private MPSolutionConfig config;
    /**
     * transient keeps the cache folder out of Gson's reading and writing; it is set only through
     * setCacheDir.
     */
    private transient String cacheDir;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public List<String> getAvailableLanguages() {
        // Returns a new empty list on each call when none was loaded, so adding to it changes
        // nothing stored here.
        return availableLanguages != null ? availableLanguages : new ArrayList<>();
    }

    /**
     * True when the solution has content in the language (compared without case).
     */
    public boolean hasLanguage(String language) {
        // A null language is never available.
        if (language == null) return false;
        for (String l : getAvailableLanguages()) {
            // Both sides are lower-cased with Locale.ROOT, so the result does not depend on the
            // device locale; "EN" matches "en".
            if (l.toLowerCase(Locale.ROOT).equals(language.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    public List<MPPOIType> getTypes() {
        return types;
    }

    public MPSolutionInfo getSolutionInfo() {
        // Builds a new MPSolutionInfo on every call from the four identity fields.
        MPSolutionInfo info = new MPSolutionInfo();
        info.id = id;
        info.name = name;
        info.customerId = customerId;
        info.defaultLanguage = defaultLanguage;
        return info;
    }

    public MPSolutionConfig getConfig() {
        // Created lazily and kept, so later calls return the same config instance.
        if (config == null) config = new MPSolutionConfig();
        return config;
    }

    void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    String getCacheDir() {
        return cacheDir;
    }

    public Boolean is2DWallsEnabled() {
        // The primitive flag is boxed, so this never returns null; a config without settings3D
        // gives false.
        return getConfig().getSettings3D().walls2D;
    }

    public Boolean is3DWallsEnabled() {
        return getConfig().getSettings3D().walls3D;
    }

    public Boolean is3DExtrusionsEnabled() {
        return getConfig().getSettings3D().extrusions3D;
    }

    public boolean isClusteringEnabled() {
        return getConfig().isClusteringEnabled();
    }

    public boolean isWatermarkHidden() {
        return getConfig().isWatermarkHidden();
    }
}
