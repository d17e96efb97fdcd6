/*
 * Holds the drawing style of a shape, filled by Gson from the JSON keys named in the annotations.
 * Every property is a nullable object, so a key missing from the JSON stays null. defaults() gives
 * a style with every property set, and the Builder starts from a template, overrides single values
 * and merges in only the non-null values of another style. ShapeStyle itself has no setters, so
 * styles are changed by building new ones.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class ShapeStyle {
    /**
     * Boxed types let an absent JSON key stay null, which merge relies on to keep the existing
     * value.
     */
    @SerializedName("visible")
    private Boolean visible;

    @SerializedName("zoomFrom")
    private Float zoomFrom;

    @SerializedName("zoomTo")
    private Float zoomTo;

    @SerializedName("strokeWidth")
    private Float strokeWidth;

    @SerializedName("strokeColor")
    private String strokeColor;

    @SerializedName("strokeOpacity")
    private Float strokeOpacity;

    @SerializedName("fillColor")
    private String fillColor;

    @SerializedName("fillOpacity")
    private Float fillOpacity;

    /**
     * The JSON key differs from the field name, so payloads must use the key exactly as written
     * here.
     */
    @SerializedName("ligthnessFactor")
    private Float lightnessFactor;

    ShapeStyle() {
    }

    ShapeStyle(Boolean visible, Float zoomFrom, Float zoomTo, Float strokeWidth, String strokeColor,
               Float strokeOpacity, String fillColor, Float fillOpacity, Float lightnessFactor) {
        this.visible = visible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.strokeOpacity = strokeOpacity;
        this.fillColor = fillColor;
        this.fillOpacity = fillOpacity;
        this.lightnessFactor = lightnessFactor;
    }

    /**
     * Every property is set, so a Builder started from these defaults and merged with a partial
     * style always builds a complete style.
     */
    static ShapeStyle defaults() {
        ShapeStyle style = new ShapeStyle();

        style.visible = false;

        // With zoomTo 999 the shape applies from zoom 18 upward with no practical upper bound.
        style.zoomFrom = 18F;

        style.zoomTo = 999F;

        style.strokeWidth = 2F;

        style.strokeColor = "#3071D9";

        style.strokeOpacity = 1F;

        style.fillColor = "#3071D9";

        style.fillOpacity = 0.2F;

        style.lightnessFactor = 0F;

        return style;
    }

    String getFillColor() {
        return fillColor;
    }

    Float getFillOpacity() {
        return fillOpacity;
    }

    Float getLightnessFactor() {
        return lightnessFactor;
    }

    String getStrokeColor() {
        return strokeColor;
    }

    Float getStrokeOpacity() {
        return strokeOpacity;
    }

    Float getStrokeWidth() {
        return strokeWidth;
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

    static class Builder {
        private Boolean visible;
        private String strokeColor;
        private String fillColor;
        private Float zoomFrom;
        private Float zoomTo;
        private Float strokeWidth;
        private Float strokeOpacity;
        private Float fillOpacity;
        private Float lightnessFactor;

        Builder() {
        }

        /**
         * Copies every value, including nulls, so a template with missing values produces a
         * builder with the same gaps.
         */
        Builder(ShapeStyle template) {
            this.visible = template.getVisible();
            this.zoomFrom = template.getZoomFrom();
            this.zoomTo = template.getZoomTo();
            this.strokeWidth = template.getStrokeWidth();
            this.strokeColor = template.getStrokeColor();
            this.strokeOpacity = template.getStrokeOpacity();
            this.fillColor = template.getFillColor();
            this.fillOpacity = template.getFillOpacity();
            this.lightnessFactor = template.getLightnessFactor();
        }

        /**
         * Each setter returns the builder for chaining, and passing null clears that property.
         */
        Builder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        Builder setFillColor(String fillColor) {
            this.fillColor = fillColor;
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

        Builder setStrokeWidth(Float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        Builder setStrokeOpacity(Float strokeOpacity) {
            this.strokeOpacity = strokeOpacity;
            return this;
        }

        Builder setFillOpacity(Float fillOpacity) {
            this.fillOpacity = fillOpacity;
            return this;
        }

        Builder setLightnessFactor(Float lightnessFactor) {
            this.lightnessFactor = lightnessFactor;
            return this;
        }

        /**
         * Override this instance properties from the template object passed in as argument.
         * N.B. Only properties with non-null values are merged.
         *
         * @param template with properties that should override current instance's
         */
        public void merge(ShapeStyle template) {
            // Each property is checked separately, so merging a style that sets only fillColor
            // onto a builder from defaults() changes the fill color and keeps visible false; the
            // template itself must not be null.
            if (template.getVisible() != null) {
                this.visible = template.getVisible();
            }
            if (template.getZoomFrom() != null) {
                this.zoomFrom = template.getZoomFrom();
            }
            if (template.getZoomTo() != null) {
                this.zoomTo = template.getZoomTo();
            }
            if (template.getStrokeWidth() != null) {
                this.strokeWidth = template.getStrokeWidth();
            }
            if (template.getStrokeColor() != null) {
                this.strokeColor = template.getStrokeColor();
            }
            if (template.getStrokeOpacity() != null) {
                this.strokeOpacity = template.getStrokeOpacity();
            }
            if (template.getFillColor() != null) {
                this.fillColor = template.getFillColor();
            }
            if (template.getFillOpacity() != null) {
                this.fillOpacity = template.getFillOpacity();
            }
            if (template.getLightnessFactor() != null) {
                this.lightnessFactor = template.getLightnessFactor();
            }
        }

        /**
         * Each call creates a new ShapeStyle, so changing the builder afterwards does not affect
         * styles already built.
         */
        ShapeStyle build() {
            return new ShapeStyle(visible, zoomFrom, zoomTo, strokeWidth, strokeColor, strokeOpacity, fillColor,
                    fillOpacity, lightnessFactor);
        }
    }
}
