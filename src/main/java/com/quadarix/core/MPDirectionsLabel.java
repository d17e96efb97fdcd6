/*
 * Describes how direction labels look: text colour, label colour, whether text is drawn, and
 * optional bitmaps keyed by action name. The Builder fills an icon map whose keys are entries of
 * MPDirectionsRenderer.ACTION_NAMES at fixed indices, plus the literal key general. build() passes
 * the colours, the map and the text flag to the package-private constructor. hasIcon and getIcon
 * then look icons up by those same names.
 */
package com.quadarix.core;

import android.graphics.Bitmap;

import java.util.HashMap;

public class MPDirectionsLabel {
    private final int labelColor;
    private final boolean textEnabled;
    private final int textColor;
    private final HashMap<String, Bitmap> icons;

    public static class Builder {
        private int textColor, labelColor;
        /**
         * Keys are action names, so setting the same icon twice replaces the earlier bitmap.
         */
        private final HashMap<String, Bitmap> icons;
        private boolean textEnabled;

        public Builder(
        ) {
            this.textEnabled = true;
            this.icons = new HashMap();
            this.textColor = -1;
            this.labelColor = -678365;
        }

        public MPDirectionsLabel build(
        ) {
            // The label receives this builder's map itself, not a copy, so icons set after build()
            // also appear in labels already built.
            return new MPDirectionsLabel(this.textColor, this.labelColor, this.icons, this.textEnabled);
        }

        public Builder setElevatorIcon(Bitmap bitmap) {
            // Each icon setter writes under one fixed ACTION_NAMES index, so the order of that
            // array decides which key each setter fills.
            this.icons.put(MPDirectionsRenderer.ACTION_NAMES[0], bitmap);
            return this;
        }

        public Builder setEscalatorIcon(Bitmap bitmap) {
            this.icons.put(MPDirectionsRenderer.ACTION_NAMES[1], bitmap);
            return this;
        }

        public Builder setGeneralIcon(Bitmap bitmap) {
            // The only key that does not come from ACTION_NAMES.
            this.icons.put("general", bitmap);
            return this;
        }

        public Builder setLabelColor(int labelColor) {
            this.labelColor = labelColor;
            return this;
        }

        public Builder setLadderIcon(Bitmap bitmap) {
            this.icons.put(MPDirectionsRenderer.ACTION_NAMES[7], bitmap);
            return this;
        }

        public Builder setRampIcon(Bitmap bitmap) {
            this.icons.put(MPDirectionsRenderer.ACTION_NAMES[4], bitmap);
            return this;
        }

        public Builder setStaircaseIcon(Bitmap bitmap) {
            this.icons.put(MPDirectionsRenderer.ACTION_NAMES[2], bitmap);
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextEnabled(boolean textEnabled) {
            this.textEnabled = textEnabled;
            return this;
        }

        public Builder setTravelatorIcon(Bitmap bitmap) {
            this.icons.put(MPDirectionsRenderer.ACTION_NAMES[3], bitmap);
            return this;
        }

        public Builder setWheelchairLiftIcon(Bitmap bitmap) {
            this.icons.put(MPDirectionsRenderer.ACTION_NAMES[6], bitmap);
            return this;
        }

        public Builder setWheelchairRampIcon(Bitmap bitmap) {
            this.icons.put(MPDirectionsRenderer.ACTION_NAMES[5], bitmap);
            return this;
        }
    }

    MPDirectionsLabel(int textColor, int labelColor, HashMap<String, Bitmap> icons, boolean textEnabled) {
        this.labelColor = labelColor;
        this.textColor = textColor;
        this.icons = icons;
        this.textEnabled = textEnabled;
    }

    int getLabelColor() {
        return this.labelColor;
    }

    int getTextColor() {
        return this.textColor;
    }

    boolean isTextEnabled() {
        return this.textEnabled;
    }

    /**
     * Checks only the key, so it returns true even when a null bitmap was stored. getIcon then
     * returns null, just as it does for a missing key.
     */
    boolean hasIcon(String actionName) {
        return this.icons.containsKey(actionName);
    }

    Bitmap getIcon(String actionName) {
        return this.icons.get(actionName);
    }
}
