package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The solution's display settings: its main and building-outline rules, the rules for highlighted
 * and selected locations, and whether selection uses its own rule.
 */
public class MPSolutionConfig {
    @SerializedName("mainDisplayRule")
    private MPImmutableDisplayRule mainRule;
    @SerializedName("buildingOutlineDisplayRule")
    private MPImmutableDisplayRule buildingOutlineRule;
    @SerializedName("highlightDisplayRule")
    private MPImmutableDisplayRule highlightRule;
    @SerializedName("selectionDisplayRule")
    private MPImmutableDisplayRule selectionRule;
    @SerializedName("newSelection")
    private boolean newSelection;
    @SerializedName("hideWatermark")
    private boolean hideWatermark;
    @SerializedName("settings3D")
    private Settings3D settings3D;
    @SerializedName("enableClustering")
    private boolean enableClustering;
    @SerializedName("enableSelection")
    private Boolean enableSelection;
    @SerializedName("collisionHandling")
    private MPCollisionHandling collisionHandling;
    @SerializedName("automatedZoomLimit")
    private Double automatedZoomLimit;

    /**
     * Never null: a solution without one gets an empty rule, so every value comes from the
     * default rule.
     */
    MPImmutableDisplayRule getMainRule() {
        if (mainRule == null) mainRule = new MPImmutableDisplayRule();
        return mainRule;
    }

    MPImmutableDisplayRule getBuildingOutlineRule() {
        if (buildingOutlineRule == null) buildingOutlineRule = new MPImmutableDisplayRule();
        return buildingOutlineRule;
    }

    MPImmutableDisplayRule getHighlightRule() {
        return highlightRule;
    }

    MPImmutableDisplayRule getSelectionRule() {
        return selectionRule;
    }

    public boolean isNewSelection() {
        return newSelection;
    }

    public boolean isWatermarkHidden() {
        return hideWatermark;
    }

    /** The highest zoom that the SDK's own camera moves go to, or null for no limit. */
    public Double getAutomatedZoomLimit() {
        return automatedZoomLimit;
    }

    public boolean isClusteringEnabled() {
        return enableClustering;
    }

    /** Locations can be selected unless the solution turns it off. */
    public boolean isSelectionEnabled() {
        return enableSelection == null || enableSelection;
    }

    /** What gives way when labels and icons overlap; LabelLayout's mode unless the solution sets one. */
    public MPCollisionHandling getCollisionHandling() {
        return collisionHandling != null ? collisionHandling : LabelLayout.collisionMode;
    }

    Settings3D getSettings3D() {
        if (settings3D == null) settings3D = new Settings3D();
        return settings3D;
    }

    /**
     * Which of the 2D walls, 3D walls and 3D extrusions the solution shows.
     */
    static class Settings3D {
        @SerializedName("walls2D")
        boolean walls2D;
        @SerializedName("walls3D")
        boolean walls3D;
        @SerializedName("extrusions3D")
        boolean extrusions3D;
        @SerializedName("extrusionHeightScale")
        Double extrusionHeightScale;
        @SerializedName("extrusionScale")
        Double extrusionScale;

        /** 1 unless the solution sets a scale. */
        Double getExtrusionHeightScale() {
            return extrusionHeightScale != null ? extrusionHeightScale : 1.0;
        }

        Double getExtrusionScale() {
            return extrusionScale != null ? extrusionScale : 1.0;
        }
    }
}
