/*
 * Label styles are read from JSON under the names given by SerializedName and layered through
 * Builder. A Builder starts empty or from one rule, overrule lays further rules over it one after
 * another, and build hands out a detached copy. createDefault is a rule with every value set, so
 * layering sparser rules over it yields a style with nothing missing.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * How a label's text looks: size, colour, opacity, halo, bearing, position and graphic. Null
 * values are taken from the parent rule.
 */
class MPLabelStyleDisplayRule {
    /**
     * Each field is a boxed type or an object, so null can mean unset.
     */
    @SerializedName("bearing")
    private Float bearing;
    @SerializedName("graphic")
    private MPLabelGraphic graphic;
    @SerializedName("haloBlur")
    private Integer haloBlur;
    @SerializedName("haloColor")
    private String haloColor;
    @SerializedName("haloWidth")
    private Integer haloWidth;
    @SerializedName("position")
    private MPLabelPosition position;
    @SerializedName("textColor")
    private String textColor;
    @SerializedName("textOpacity")
    private Float textOpacity;
    @SerializedName("textSize")
    private Integer textSize;

    /**
     * Every field starts null.
     */
    MPLabelStyleDisplayRule() {
    }

    /**
     * Every field is non-null here, unlike a parsed rule, which may set only some of them.
     */
    static MPLabelStyleDisplayRule createDefault() {
        MPLabelStyleDisplayRule r = new MPLabelStyleDisplayRule();
        r.bearing = 0f;
        r.graphic = DisplayDefaults.GraphicLabelDefaults.GRAPHIC;
        r.haloBlur = 1;
        r.haloColor = "#FFFFFF";
        r.haloWidth = 1;
        r.position = DisplayDefaults.GraphicLabelDefaults.POSITION;
        r.textColor = "#000000";
        r.textOpacity = 1f;
        r.textSize = 13;
        return r;
    }

    Float getBearing() {
        return bearing;
    }

    MPLabelGraphic getGraphic() {
        return graphic;
    }

    Integer getHaloBlur() {
        return haloBlur;
    }

    String getHaloColor() {
        return haloColor;
    }

    Integer getHaloWidth() {
        return haloWidth;
    }

    MPLabelPosition getPosition() {
        return position;
    }

    String getTextColor() {
        return textColor;
    }

    Float getTextOpacity() {
        return textOpacity;
    }

    Integer getTextSize() {
        return textSize;
    }

    static class Builder {
        /**
         * Working copy that the setters and overrule write into; it is never handed out, and build
         * copies it instead.
         */
        private final MPLabelStyleDisplayRule rule = new MPLabelStyleDisplayRule();

        Builder() {
        }

        /**
         * Same as an empty Builder followed by overrule(from), so a null rule gives an empty
         * Builder.
         */
        Builder(MPLabelStyleDisplayRule from) {
            overrule(from);
        }

        /**
         * The setters write the value even when it is null, which clears it, whereas overrule
         * never writes a null.
         */
        Builder setBearing(Float bearing) {
            rule.bearing = bearing;
            return this;
        }

        Builder setGraphic(MPLabelGraphic graphic) {
            rule.graphic = graphic;
            return this;
        }

        Builder setHaloBlur(Integer haloBlur) {
            rule.haloBlur = haloBlur;
            return this;
        }

        Builder setHaloColor(String haloColor) {
            rule.haloColor = haloColor;
            return this;
        }

        Builder setHaloWidth(Integer haloWidth) {
            rule.haloWidth = haloWidth;
            return this;
        }

        Builder setPosition(MPLabelPosition position) {
            rule.position = position;
            return this;
        }

        Builder setTextColor(String textColor) {
            rule.textColor = textColor;
            return this;
        }

        Builder setTextOpacity(Float textOpacity) {
            rule.textOpacity = textOpacity;
            return this;
        }

        Builder setTextSize(Integer textSize) {
            rule.textSize = textSize;
            return this;
        }

        /**
         * Takes over every value the given rule sets.
         */
        void overrule(MPLabelStyleDisplayRule other) {
            // Later calls win: over the default rule, a rule that sets only textSize 16 gives
            // textSize 16, with textColor still "#000000" and every other default kept.
            if (other == null) return;
            if (other.bearing != null) rule.bearing = other.bearing;
            if (other.graphic != null) rule.graphic = other.graphic;
            if (other.haloBlur != null) rule.haloBlur = other.haloBlur;
            if (other.haloColor != null) rule.haloColor = other.haloColor;
            if (other.haloWidth != null) rule.haloWidth = other.haloWidth;
            if (other.position != null) rule.position = other.position;
            if (other.textColor != null) rule.textColor = other.textColor;
            if (other.textOpacity != null) rule.textOpacity = other.textOpacity;
            if (other.textSize != null) rule.textSize = other.textSize;
        }

        MPLabelStyleDisplayRule build() {
            // A fresh rule, so later setter or overrule calls on this Builder leave it unchanged;
            // the graphic is the same object, not a copy.
            MPLabelStyleDisplayRule out = new MPLabelStyleDisplayRule();
            out.bearing = rule.bearing;
            out.graphic = rule.graphic;
            out.haloBlur = rule.haloBlur;
            out.haloColor = rule.haloColor;
            out.haloWidth = rule.haloWidth;
            out.position = rule.position;
            out.textColor = rule.textColor;
            out.textOpacity = rule.textOpacity;
            out.textSize = rule.textSize;
            return out;
        }
    }
}
