package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Class used to define the Width and Height of an Icon, in the context of QuadaRix.
 */
public class MPIconSize {

    /**
     * Get the Width and Height of the icon from a JsonObject.
     */
    @SerializedName("width")
    private final int width;

    @SerializedName("height")
    private final int height;

    public MPIconSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance is never equal to an MPIconSize
        // even when width and height match.
        if (o == null || getClass() != o.getClass()) return false;
        MPIconSize iconSize = (MPIconSize) o;
        return width == iconSize.getWidth() && height == iconSize.getHeight();
    }

    /**
     * Get the icon's height.
     *
     * @return icon's height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get the icon's width.
     *
     * @return icon's width.
     */
    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height);
    }

    /**
     * Scale up icon's size
     *
     * @param aFactor - scale factor
     * @return new instance of an {@link MPIconSize} with its size
     * scaled up
     */
    public MPIconSize scaleUp(Float aFactor) {
        // Each side is truncated toward zero after scaling, so 25 scaled by 1.5 gives 37, not 38.
        // A null factor throws on unboxing.
        return new MPIconSize((int) ((float) width * aFactor), (int) ((float) height * aFactor));
    }

    @Override
    public String toString() {
        return "MPIconSize{" +
                "Width=" + width +
                ", Height=" + height +
                '}';
    }

}
