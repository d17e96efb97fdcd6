/*
 * Holds the style of a wall polygon, filled from JSON through the Gson field names or made in
 * code. The six values are boxed so null marks a value as not set. The Builder's mergeFrom uses
 * that to lay an override over a base, and build makes a new WallStyle from the builder's current
 * values. createDefault provides a full set to start from.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 *
 * Class containing style data for a wall polygon object.
 *
 */
class WallStyle
{
    /**
     * Boxed so a value missing from the JSON stays null rather than becoming false.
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
     * All fields start null; createDefault fills them in.
     */
    WallStyle() {
    }

    WallStyle(Boolean visible, String color, Float height, Float zoomFrom, Float zoomTo, Float lightnessFactor) {
        this.visible = visible;
        this.color = color;
        this.height = height;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.lightnessFactor = lightnessFactor;
    }

    /**
     * Creates a default wall style with the following values:
     *      visible = true
     *      color = #707a89
     *      height = 2
     *      zoomFrom = 16
     *      zoomTo = 999
     *      lightness = 0
     *
     * @return  new WallStyle object with the default values set.
     */
    static WallStyle createDefault() {
        WallStyle ret = new WallStyle();
        ret.visible = true;
        ret.color = "#707a89";
        ret.height = 2f;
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
     * WallStyle builder.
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
         * Each setter returns this builder so calls can be chained.
         */
        Builder setVisible(Boolean v) {
            visible = v;
            return this;
        }

        /**
         * Copies the six values of an existing style. Later setter or merge calls change only this
         * builder and the objects it builds, never that style.
         */
        Builder(WallStyle that) {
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
         * Overwrites a value only where overrideStyle has a non-null one. Example: a builder made
         * from createDefault and merged with a style that sets only height 3 builds color #707a89,
         * height 3, zoomFrom 16, zoomTo 999 and lightness 0. overrideStyle must not be null, since
         * its getters are called directly.
         */
        public void mergeFrom(final WallStyle overrideStyle) {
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
         * Returns a fresh object on every call; values never set stay null.
         */
        WallStyle build() {
            return new WallStyle(visible, color, height, zoomFrom, zoomTo, lightnessFactor);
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
