/*
 * Describes how a badge is drawn: its visibility, zoom range, stroke, fill, scale, radius and
 * corner position. Every field is boxed so that null can mean unset. This lets the Builder layer
 * rules: start from one rule, overrule with others that replace only the fields they set, then
 * build. createDefault supplies a fully set base rule. The position is stored as a BadgeCorner,
 * its serialised form, and is converted to and from MPBadgePosition in the constructor and in
 * getPosition.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class MPBadgeDisplayRule {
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

    @SerializedName("fillColor")
    private String fillColor;

    @SerializedName("scale")
    private Float scale;

    @SerializedName("radius")
    private Integer radius;

    /**
     * Kept as a BadgeCorner. getPosition returns its badgePosition, or null when it is unset.
     */
    @SerializedName("position")
    private BadgeCorner position;

    MPBadgeDisplayRule() {
    }

    /**
     * A null position stays null instead of being converted.
     */
    MPBadgeDisplayRule(Boolean visible, Float zoomFrom, Float zoomTo, Float strokeWidth, String strokeColor, String fillColor, Float scale, Integer radius, MPBadgePosition position) {
        this.visible = visible;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
        this.fillColor = fillColor;
        this.scale = scale;
        this.radius = radius;
        this.position = (position != null ? BadgeCorner.fromBadgePosition(position) : null);
    }

    /**
     * Sets every field, so a Builder seeded with this rule only gets nulls from setters called
     * with null.
     */
    static MPBadgeDisplayRule createDefault() {
        MPBadgeDisplayRule rule = new MPBadgeDisplayRule();
        rule.visible = false;
        rule.zoomFrom = 18.0f;
        rule.zoomTo = 22.0f;
        rule.strokeWidth = 4.0f;
        rule.strokeColor = "#FFFFFF";
        rule.fillColor = "#EC4899";
        rule.scale = 1.0f;
        // Assigned directly as a BadgeCorner, without the fromBadgePosition conversion the
        // constructor uses.
        rule.position = DisplayDefaults.LabelDefaults.LABEL_ANCHOR;
        rule.radius = 6;
        return rule;
    }

    public MPBadgePosition getPosition() {
        return position != null ? position.badgePosition : null;
    }

    public String getFillColor() {
        return fillColor;
    }

    public Integer getRadius() {
        return radius;
    }

    public Float getScale() {
        return scale;
    }

    public String getStrokeColor() {
        return strokeColor;
    }

    public Float getStrokeWidth() {
        return strokeWidth;
    }

    public Float getZoomFrom() {
        return zoomFrom;
    }

    public Float getZoomTo() {
        return zoomTo;
    }

    public Boolean isVisible() {
        return visible;
    }

    public static class Builder {
        private Boolean visible;
        private Float zoomFrom;
        private Float zoomTo;
        private Float strokeWidth;
        private String strokeColor;
        private String fillColor;
        private Float scale;
        private Integer radius;
        private MPBadgePosition position;

        public Builder() {
        }

        /**
         * Copies every value from the rule through its getters, nulls included, so the position
         * comes back as an MPBadgePosition.
         */
        public Builder(MPBadgeDisplayRule rule) {
            this.visible = rule.isVisible();
            this.zoomFrom = rule.getZoomFrom();
            this.zoomTo = rule.getZoomTo();
            this.strokeWidth = rule.getStrokeWidth();
            this.strokeColor = rule.getStrokeColor();
            this.fillColor = rule.getFillColor();
            this.scale = rule.getScale();
            this.radius = rule.getRadius();
            this.position = rule.getPosition();
        }

        /**
         * Package-private, so only this package can produce a rule. The constructor converts the
         * position back to a BadgeCorner.
         */
        MPBadgeDisplayRule build() {
            return new MPBadgeDisplayRule(this.visible, this.zoomFrom, this.zoomTo, this.strokeWidth, this.strokeColor, this.fillColor, this.scale, this.radius, this.position);
        }

        /**
         * Replaces only the values the given rule sets, and later calls win over earlier ones. For
         * example, start from the default rule and overrule it with a rule whose scale is 2.0 and
         * whose other fields are null. The result has scale 2.0 and keeps fill #EC4899 and radius
         * 6.
         */
        public void overrule(MPBadgeDisplayRule rule) {
            if (rule.isVisible() != null) {
                this.visible = rule.isVisible();
            }
            if (rule.getZoomFrom() != null) {
                this.zoomFrom = rule.getZoomFrom();
            }
            if (rule.getZoomTo() != null) {
                this.zoomTo = rule.getZoomTo();
            }
            if (rule.getStrokeWidth() != null) {
                this.strokeWidth = rule.getStrokeWidth();
            }
            if (rule.getStrokeColor() != null) {
                this.strokeColor = rule.getStrokeColor();
            }
            if (rule.getFillColor() != null) {
                this.fillColor = rule.getFillColor();
            }
            if (rule.getScale() != null) {
                this.scale = rule.getScale();
            }
            if (rule.getRadius() != null) {
                this.radius = rule.getRadius();
            }
            if (rule.getPosition() != null) {
                this.position = rule.getPosition();
            }
        }

        /**
         * Each setter returns the builder for chaining and accepts null, which clears the value.
         */
        public Builder setBadgePosition(MPBadgePosition position) {
            this.position = position;
            return this;
        }

        public Builder setFillColor(String fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public Builder setRadius(Integer radius) {
            this.radius = radius;
            return this;
        }

        public Builder setScale(Float scale) {
            this.scale = scale;
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setStrokeWidth(Float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Builder setVisible(Boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setZoomFrom(Float zoomFrom) {
            this.zoomFrom = zoomFrom;
            return this;
        }

        public Builder setZoomTo(Float zoomTo) {
            this.zoomTo = zoomTo;
            return this;
        }
    }
}
