/*
 * Holds the style of an extrusion polygon, filled from JSON by the Gson field names or built in
 * code. All six values are boxed, so null means not set. The Builder relies on that in mergeFrom
 * to lay an override over a base style, and build returns a new ExtrusionStyle from the builder's
 * current values. createDefault gives a complete set of values to start from.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Class containing style data for an extrusion polygon object.
 *
 */
class ExtrusionStyle
{
    /**
     * Boxed so a value absent from the JSON stays null instead of becoming false.
     */
    private
    @SerializedName("visible")
    Boolean visible;

    @SerializedName("color")
    private String color;

    @SerializedName("height")
    private Float height;

    @SerializedName("zoomFrom")
    private Float zoomFrom;

    @SerializedName("zoomTo")
    private Float zoomTo;

    @SerializedName("lightnessFactor")
    private Float lightnessFactor;

    /**
     * Leaves every field null; createDefault starts from this.
     */
    ExtrusionStyle() {
    }

    ExtrusionStyle(Boolean visible, String color, Float height, Float zoomFrom, Float zoomTo, Float lightnessFactor) {
        this.visible = visible;
        this.color = color;
        this.height = height;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.lightnessFactor = lightnessFactor;
    }

    /**
     * Creates a default extrusion style with the following values:
     * visible = true
     * color = #aeb9cb
     * height = 2.25f;
     * zoomFrom = 16.0F
     * zoomTo = 999.0F
     * lightness = 0.0F
     * @return a new ExtrusionStyle object with the default values set.
     */
    static ExtrusionStyle createDefault() {
        ExtrusionStyle ret = new ExtrusionStyle();
        ret.visible = true;
        ret.color = "#aeb9cb";
        ret.height = 2.25f;
        ret.zoomFrom = 16.0F;
        ret.zoomTo = 999.0F;
        ret.lightnessFactor = 0.0F;
        return ret;
    }

    String getColor() {
        return color;
    }

    Float getHeight() {
        return height;
    }

    Float getLightnessFactor() {
        return lightnessFactor;
    }

    Float getZoomFrom() {
        return zoomFrom;
    }

    Float getZoomTo() {
        return zoomTo;
    }

    Boolean getVisible() {
        return visible;
    }

    /**
     * ExtrusionStyle builder.
     */
    static class Builder {
        private Boolean visible;
        private String color;
        private Float height;
        private Float zoomFrom;
        private Float zoomTo;
        private Float lightnessFactor;

        Builder() {
        }

        /**
         * Setters return the builder so calls can be chained.
         */
        Builder setVisible(Boolean v) {
            visible = v;
            return this;
        }

        /**
         * Copies all six values of an existing style, so changes made through this builder leave
         * that style untouched and show up only in the object that build returns.
         */
        Builder(ExtrusionStyle that) {
            this.visible = that.getVisible();
            this.color = that.getColor();
            this.height = that.getHeight();
            this.zoomFrom = that.getZoomFrom();
            this.zoomTo = that.getZoomTo();
            this.lightnessFactor = that.getLightnessFactor();
        }

        Builder setColor(String c) {
            color = c;
            return this;
        }

        Builder setHeight(Float h) {
            height = h;
            return this;
        }


        /**
         * Takes each non-null value of overrideStyle and keeps the builder's own value wherever
         * the override has null. Example: a builder made from createDefault and merged with a
         * style holding only color #ff0000 builds height 2.25, zoomFrom 16, zoomTo 999, lightness
         * 0 and the new color. overrideStyle itself must not be null, since its getters are called
         * without a check.
         */
        public void mergeFrom(ExtrusionStyle overrideStyle) {
            if (overrideStyle.getVisible() != null) this.visible = overrideStyle.getVisible();
            if (overrideStyle.getColor() != null) this.color = overrideStyle.getColor();
            if (overrideStyle.getHeight() != null) this.height = overrideStyle.getHeight();
            if (overrideStyle.getZoomFrom() != null)
                this.zoomFrom = overrideStyle.getZoomFrom();
            if (overrideStyle.getZoomTo() != null)
                this.zoomTo = overrideStyle.getZoomTo();
            if (overrideStyle.getLightnessFactor() != null)
                this.lightnessFactor = overrideStyle.getLightnessFactor();
        }

        /**
         * Each call returns a new object; values never set stay null.
         */
        ExtrusionStyle build() {
            return new ExtrusionStyle(visible, color, height, zoomFrom, zoomTo, lightnessFactor);
        }

        Builder setLightnessFactor(Float f) {
            lightnessFactor = f;
            return this;
        }

        Builder setZoomFrom(Float v) {
            zoomFrom = v;
            return this;
        }

        Builder setZoomTo(Float v) {
            zoomTo = v;
            return this;
        }

    }

}
