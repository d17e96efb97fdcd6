/*
 * Holds a model-layer style that is read from JSON through Gson field names. Every field is boxed,
 * so null can mean "not set". createDefault gives a fully filled style. The Builder starts empty
 * or from a copy of a style, accepts chained setters, overlays another style's non-null values
 * with mergeFrom and produces a new instance with build. A typical layering is new
 * Builder(createDefault()), then mergeFrom(override), then build(), so any field the override
 * leaves unset keeps its default.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Styling for a feature's model layer; use {@link Builder} to create or merge instances.
 */
class ExtrusionStyle2 {

    @SerializedName("visible")
    private Boolean visible;

    @SerializedName("zoomFrom")
    private Float   zoomFrom;

    @SerializedName("zoomTo")
    private Float   zoomTo;

    @SerializedName("model")
    private String  model;

    @SerializedName("widthMeters")
    private Double  widthMeters;

    @SerializedName("heightMeters")
    private Double  heightMeters;

    @SerializedName("bearing")
    private Double  bearing;

    /**
     * Leaves every field null, and Gson can create the object through this constructor before
     * filling in the fields named in the JSON.
     */
    ExtrusionStyle2() {}

    static ExtrusionStyle2 createDefault(){

        ExtrusionStyle2 e                   = new ExtrusionStyle2();

        e.visible                           = Boolean.TRUE;
        e.zoomFrom                          = 16.0f;
        e.zoomTo                            = 999.0f;
        e.model                             = DisplayDefaults.ExtrusionDefaults.DEFAULT_MODEL;

        // One shared Double zero can serve width, height and bearing because Double objects are
        // immutable.
        Double zero                         = 0.0;
        e.widthMeters                       = zero;
        e.heightMeters                      = zero;
        e.bearing                           = zero;

        return e;
    }

    /**
     * Stores the values as given, nulls included, so a builder field that was never set stays null
     * in the built style.
     */
    ExtrusionStyle2(Boolean visible, Float zoomFrom, Float zoomTo, String model,
                    Double widthMeters, Double heightMeters, Double bearing){

        this.visible                        = visible;
        this.zoomFrom                       = zoomFrom;
        this.zoomTo                         = zoomTo;
        this.model                          = model;
        this.widthMeters                    = widthMeters;
        this.heightMeters                   = heightMeters;
        this.bearing                        = bearing;
    }

    static class Builder {

        private Boolean     visible;
        private Float       zoomFrom;
        private Float       zoomTo;
        private String      model;
        private Double      widthMeters;
        private Double      heightMeters;
        private Double      bearing;


        Builder(){}

        /**
         * Copies the style's current values, nulls included, so the builder starts as an exact
         * duplicate that setters or mergeFrom can then change.
         */
        Builder(ExtrusionStyle2 style){

            this.visible           = style.getVisible();
            this.zoomFrom          = style.getZoomFrom();
            this.zoomTo            = style.getZoomTo();
            this.model             = style.getModel();
            this.widthMeters       = style.getWidthMeters();
            this.heightMeters      = style.getHeightMeters();
            this.bearing           = style.getBearing();
        }

        /**
         * Each setter returns the builder so calls can be chained, and passing null clears a
         * value, which mergeFrom can never do.
         */
        Builder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        Builder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        Builder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }

        Builder setModel(String model) {
            this.model = model;
            return this;
        }

        Builder setWidthMeters(Double widthMeters) {
            this.widthMeters = widthMeters;
            return this;
        }

        Builder setHeightMeters(Double heightMeters) {
            this.heightMeters = heightMeters;
            return this;
        }

        Builder setBearing(Double bearing) {
            this.bearing = bearing;
            return this;
        }

        // Copies every non-null value of the given style into this builder
        void mergeFrom(ExtrusionStyle2 s){

            // Example: a builder holding zoomFrom 16 and visible TRUE, merged with a style whose
            // zoomFrom is 18 and visible is null, ends with zoomFrom 18 and visible TRUE.
            if(s.getVisible() != null)
                this.visible            = s.getVisible();
            if(s.getZoomFrom() != null)
                this.zoomFrom           = s.getZoomFrom();
            if(s.getZoomTo() != null)
                this.zoomTo             = s.getZoomTo();
            if(s.getModel() != null)
                this.model              = s.getModel();
            if(s.getWidthMeters() != null)
                this.widthMeters        = s.getWidthMeters();
            if(s.getHeightMeters() != null)
                this.heightMeters       = s.getHeightMeters();
            if(s.getBearing() != null)
                this.bearing            = s.getBearing();
        }

        /**
         * Each call makes a new style from the builder's current values, so one builder can
         * produce several instances and later setter calls leave earlier ones unchanged.
         */
        ExtrusionStyle2 build() {
            return new ExtrusionStyle2(this.visible,
                                       this.zoomFrom,
                                       this.zoomTo,
                                       this.model,
                                       this.widthMeters,
                                       this.heightMeters,
                                       this.bearing);
        }
    }

    Boolean getVisible() {
        return visible;
    }

    Float getZoomFrom() {
        return zoomFrom;
    }

    Float getZoomTo() {
        return zoomTo;
    }

    String getModel() {
        return model;
    }

    Double getWidthMeters() {
        return widthMeters;
    }

    Double getHeightMeters() {
        return heightMeters;
    }

    Double getBearing() {
        return bearing;
    }
}
