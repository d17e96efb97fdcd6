package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * An image a GRAPHIC label is drawn on: its URL, the pixel ranges that stretch horizontally and
 * vertically, and the box (left, top, right, bottom) the text goes in.
 */
public class MPLabelGraphic {
    @SerializedName("backgroundImage")
    private final String backgroundImage;
    @SerializedName("stretchX")
    private final int[][] stretchX;
    @SerializedName("stretchY")
    private final int[][] stretchY;
    @SerializedName("content")
    private final int[] content;

    public MPLabelGraphic(String backgroundImage, int[][] stretchX, int[][] stretchY, int[] content) {
        this.backgroundImage = backgroundImage;
        this.stretchX = stretchX;
        this.stretchY = stretchY;
        this.content = content;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public int[][] getStretchX() {
        return stretchX;
    }

    public int[][] getStretchY() {
        return stretchY;
    }

    public int[] getContent() {
        return content;
    }
}
