/*
 * Holds the settings for one render pass in final fields. A Builder collects the values through
 * chainable setters, build() copies every builder field into a new config, and the renderer reads
 * them back through the getters. The builder's defaults are a scale of 1.0 for both extrusion
 * scales, floor plan and clip layer on, wall and extrusion opacity 1.0, and collision handling
 * read from LabelLayout.collisionMode. Every other flag starts false and every other reference
 * starts null.
 */
package com.quadarix.core;

import android.graphics.Typeface;

/**
 * What one render pass hands the map provider with its view models: the camera's projection and
 * the solution's settings for selection, collisions, walls, extrusions and clustering.
 */
public class MPMapRendererConfig {
    /**
     * Null when setProjection was never called; null is stored as it is.
     */
    private final MPIProjection projection;
    /**
     * Has no default, so it stays null unless a rule is set.
     */
    private final MPDisplayRule selectionHighlightRule;
    private final MPCollisionHandling collisionHandling;
    private final boolean selectionEnabled;
    /**
     * Both scales are multipliers that default to 1.0; they are stored without any range check, so
     * zero or negative values pass through.
     */
    private final double extrusionHeightScale;
    private final double extrusionScale;
    private final boolean walls2DEnabled;
    private final boolean walls3DEnabled;
    private final boolean extrusions3DEnabled;
    private final boolean clusteringEnabled;
    private final Typeface typeface;
    private final boolean floorPlanEnabled;
    private final boolean clipLayerEnabled;
    /**
     * Boxed, so a caller may set null in place of the builder's 1.0 default; readers of the
     * getters must allow for null.
     */
    private final Float wallOpacity;
    private final Float extrusionOpacity;

    /**
     * Copies the builder's values at the time build() is called. Setting builder fields afterwards
     * does not change this config, but the projection, rule and typeface objects are shared, not
     * copied.
     */
    private MPMapRendererConfig(Builder b) {
        projection = b.projection;
        selectionHighlightRule = b.selectionHighlightRule;
        collisionHandling = b.collisionHandling;
        selectionEnabled = b.selectionEnabled;
        extrusionHeightScale = b.extrusionHeightScale;
        extrusionScale = b.extrusionScale;
        walls2DEnabled = b.walls2DEnabled;
        walls3DEnabled = b.walls3DEnabled;
        extrusions3DEnabled = b.extrusions3DEnabled;
        clusteringEnabled = b.clusteringEnabled;
        typeface = b.typeface;
        floorPlanEnabled = b.floorPlanEnabled;
        clipLayerEnabled = b.clipLayerEnabled;
        wallOpacity = b.wallOpacity;
        extrusionOpacity = b.extrusionOpacity;
    }

    public MPIProjection getProjection() {
        return projection;
    }

    public MPDisplayRule getSelectionHighlightRule() {
        return selectionHighlightRule;
    }

    public MPCollisionHandling getCollisionHandling() {
        return collisionHandling;
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    public double getExtrusionHeightScale() {
        return extrusionHeightScale;
    }

    public double getExtrusionScale() {
        return extrusionScale;
    }

    public boolean is2DWallsEnabled() {
        return walls2DEnabled;
    }

    public boolean is3DWallsEnabled() {
        return walls3DEnabled;
    }

    public boolean is3DExtrusionsEnabled() {
        return extrusions3DEnabled;
    }

    public boolean isClusteringEnabled() {
        return clusteringEnabled;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isFloorPlanEnabled() {
        return floorPlanEnabled;
    }

    public boolean isClipLayerEnabled() {
        return clipLayerEnabled;
    }

    public Float getWallOpacity() {
        return wallOpacity;
    }

    public Float getExtrusionOpacity() {
        return extrusionOpacity;
    }

    /**
     * Floor plans and the venue clip are drawn, and walls and extrusions fully opaque, unless set
     * otherwise.
     */
    public static class Builder {
        private MPIProjection projection;
        private MPDisplayRule selectionHighlightRule;
        /**
         * Read once when this Builder is created, not when build() runs.
         */
        private MPCollisionHandling collisionHandling = LabelLayout.collisionMode;
        private boolean selectionEnabled;
        private double extrusionHeightScale = 1.0;
        private double extrusionScale = 1.0;
        private boolean walls2DEnabled;
        private boolean walls3DEnabled;
        private boolean extrusions3DEnabled;
        private boolean clusteringEnabled;
        private Typeface typeface;
        /**
         * Floor plan and clip layer are the only flags that default to true; the other booleans
         * default to false.
         */
        private boolean floorPlanEnabled = true;
        private boolean clipLayerEnabled = true;
        private Float wallOpacity = 1.0f;
        private Float extrusionOpacity = 1.0f;

        public Builder setProjection(MPIProjection projection) {
            this.projection = projection;
            return this;
        }

        public Builder setSelectionHighlightRule(MPDisplayRule rule) {
            this.selectionHighlightRule = rule;
            return this;
        }

        /**
         * Null is accepted and replaces the LabelLayout default.
         */
        public Builder setCollisionHandling(MPCollisionHandling collisionHandling) {
            this.collisionHandling = collisionHandling;
            return this;
        }

        public Builder setSelectionEnabled(boolean enabled) {
            this.selectionEnabled = enabled;
            return this;
        }

        public Builder setExtrusionHeightScale(double scale) {
            this.extrusionHeightScale = scale;
            return this;
        }

        public Builder setExtrusionScale(double scale) {
            this.extrusionScale = scale;
            return this;
        }

        public Builder set2DWallsEnabled(boolean enabled) {
            this.walls2DEnabled = enabled;
            return this;
        }

        public Builder set3DWallsEnabled(boolean enabled) {
            this.walls3DEnabled = enabled;
            return this;
        }

        public Builder set3DExtrusionsEnabled(boolean enabled) {
            this.extrusions3DEnabled = enabled;
            return this;
        }

        public Builder setClusteringEnabled(boolean enabled) {
            this.clusteringEnabled = enabled;
            return this;
        }

        public Builder setTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder setFloorPlanEnabled(boolean enabled) {
            this.floorPlanEnabled = enabled;
            return this;
        }

        public Builder setClipLayerEnabled(boolean enabled) {
            this.clipLayerEnabled = enabled;
            return this;
        }

        /**
         * Null is accepted here and overrides the 1.0 default.
         */
        public Builder setWallOpacity(Float opacity) {
            this.wallOpacity = opacity;
            return this;
        }

        public Builder setExtrusionOpacity(Float opacity) {
            this.extrusionOpacity = opacity;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public MPMapRendererConfig build() {
            return new MPMapRendererConfig(this);
        }
    }
}
