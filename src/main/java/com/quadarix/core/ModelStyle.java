/*
 * Describes a 3D model layer style with visibility, a zoom range, a model name, per-axis rotation
 * and scale, mapped to JSON keys through Gson annotations. The fields are boxed so that null can
 * stand for "not specified". createDefault supplies a complete baseline. Builder starts empty or
 * from a copy, changes values through chained setters, layers another style on top with mergeFrom,
 * which never overwrites a value with null, and build creates the result. Combining createDefault
 * with mergeFrom lets a partial style from JSON inherit every value it leaves out.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Styling for a 3D model layer; use {@link Builder} to create or merge instances.
 */
class ModelStyle {

    @SerializedName("visible")
    private Boolean visible;

    @SerializedName("zoomFrom")
    private Float zoomFrom;

    @SerializedName("zoomTo")
    private Float zoomTo;

    @SerializedName("model")
    private String model;

    @SerializedName("rotationX")
    private Float rotationX;

    @SerializedName("rotationY")
    private Float rotationY;

    @SerializedName("rotationZ")
    private Float rotationZ;

    @SerializedName("scale")
    private Float scale;

    /**
     * Gson can use this no-argument constructor, and any key missing from the JSON leaves its
     * field null.
     */
    ModelStyle() {}

    static ModelStyle createDefault() {

        // The defaults take model and scale from DisplayDefaults.ScaleDefaults, start all three
        // rotations at zero, and make the style visible from zoom 16 through 999.
        ModelStyle m = new ModelStyle();

        m.visible    = Boolean.TRUE;
        m.zoomFrom   = 16.0f;
        m.zoomTo     = 999.0f;
        m.model      = DisplayDefaults.ScaleDefaults.NULL_VALUE;
        // Sharing one Float zero across the three rotations is harmless because Float objects
        // cannot change.
        Float zero   = 0.0f;
        m.rotationX  = zero;
        m.rotationY  = zero;
        m.rotationZ  = zero;
        m.scale      = DisplayDefaults.ScaleDefaults.DEFAULT_SCALE;

        return m;
    }

    /**
     * Takes each value as it is, so a null passed in stays null in the style.
     */
    ModelStyle(Boolean visible, Float zoomFrom, Float zoomTo, String model,
                      Float rotationX, Float rotationY, Float rotationZ, Float scale){

        this.visible        = visible;
        this.zoomFrom       = zoomFrom;
        this.zoomTo         = zoomTo;
        this.model          = model;
        this.rotationX      = rotationX;
        this.rotationY      = rotationY;
        this.rotationZ      = rotationZ;
        this.scale          = scale;
    }

    static class Builder {

        private Boolean visible;
        private Float zoomFrom;
        private Float zoomTo;
        private String model;
        private Float rotationX;
        private Float rotationY;
        private Float rotationZ;
        private Float scale;

        Builder(){}

        /**
         * Starts from a duplicate of the given style's values, nulls included.
         */
        Builder(ModelStyle modelstyle){

           this.visible       = modelstyle.getVisible();
           this.zoomFrom      = modelstyle.getZoomFrom();
           this.zoomTo        = modelstyle.getZoomTo();
           this.model         = modelstyle.getModel();
           this.rotationX     = modelstyle.getRotationX();
           this.rotationY     = modelstyle.getRotationY();
           this.rotationZ     = modelstyle.getRotationZ();
           this.scale         = modelstyle.getScale();
        }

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

        /**
         * Like the other setters, returns this for chaining. A null argument unsets the value,
         * which mergeFrom never does.
         */
        Builder setRotationX(Float rotationX) {
            this.rotationX = rotationX;
            return this;
        }

        Builder setRotationY(Float rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        Builder setRotationZ(Float rotationZ) {
            this.rotationZ = rotationZ;
            return this;
        }

        public Builder setScale(Float scale) {
            this.scale = scale;
            return this;
        }

        // Copies every non-null value of the given style into this builder
        public void mergeFrom(ModelStyle ms){

            // Each field is checked separately, so a partial style replaces only the values it
            // carries. For example, a style holding only scale 2.0 changes the scale and keeps
            // every rotation.
            if(ms.getVisible() != null)
                this.visible          = ms.getVisible();
            if(ms.getZoomFrom() != null)
                this.zoomFrom         = ms.getZoomFrom();
            if(ms.getZoomTo() != null)
                this.zoomTo           = ms.getZoomTo();
            if(ms.getModel() != null)
                this.model            = ms.getModel();
            if(ms.getRotationX() != null)
                this.rotationX        = ms.getRotationX();
            if(ms.getRotationY() != null)
                this.rotationY        = ms.getRotationY();
            if(ms.getRotationZ() != null)
                this.rotationZ        = ms.getRotationZ();
            if(ms.getScale() != null)
                this.scale            = ms.getScale();
        }

        /**
         * Reads the builder fields at call time, so every call returns a fresh, independent
         * instance.
         */
        public ModelStyle build() {

           return new ModelStyle(this.visible,
                                 this.zoomFrom,
                                 this.zoomTo,
                                 this.model,
                                 this.rotationX,
                                 this.rotationY,
                                 this.rotationZ,
                                 this.scale);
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

    Float getRotationX() {
        return rotationX;
    }

    Float getRotationY() {
        return rotationY;
    }

    Float getRotationZ() {
        return rotationZ;
    }

    Float getScale() {
        return scale;
    }

}
