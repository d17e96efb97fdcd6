/*
 * Holds the values BadgeRenderer reads to draw a badge, built through the nested BadgeBuilder. The
 * builder's constructor fills every default, the chained setters override some of them, and
 * build() copies every builder field into a new BadgeSpec in the constructor's parameter order.
 * Padding and text size are dp values multiplied by scale at render time, while width and height
 * are already pixels.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.File;

/**
*
* Defines an appearance of a label
*
*/
class BadgeSpec
{
    static class BadgeBuilder
    {

        private Bitmap icon;

        private int width;
        private int height;

        private String text;
        private int textColor = Color.WHITE;
        private float padding;
        private float offset;

        private int backgroundColor;
        private Typeface typeface;
        private MPBadgePosition position;

        private float textSize;
        private float scale;

        private Bitmap fallbackIcon;

        BadgeBuilder setBackgroundColor(int backgroundColor)
        {
            this.backgroundColor = backgroundColor;
            return this;
        }

        BadgeBuilder setPosition(MPBadgePosition position)
        {
            this.position = position;
            return this;
        }

        BadgeSpec build()
        {
            // Arguments must follow the BadgeSpec constructor order exactly; several neighbours
            // share a type (int, float, Bitmap), so a swap would still compile.
            return new BadgeSpec(icon, text, textColor, padding, offset, backgroundColor, typeface, position, textSize, scale, fallbackIcon, width, height);
        }

        BadgeBuilder(Bitmap icon, Bitmap fallbackIcon)
        {
            final MPIconSize defaultIconSize = DisplayDefaults.DEFAULT_ICON_SIZE;
            // Default width and height are pixel values converted from the default icon size's dp
            // height.
            this.width = CollectionUtils.dpToPx(defaultIconSize.getHeight());
            this.height = CollectionUtils.dpToPx(defaultIconSize.getHeight());
            // Padding 4 and text size 10 are multiplied by scale, taken from
            // CollectionUtils.getDensity(), when rendered.
            this.padding = 4;
            this.offset = 0;
            this.backgroundColor = 0xFF444444;
            // The default typeface is read from a font file in the device's system fonts folder,
            // with the path built from File.separator.
            this.typeface = Typeface.createFromFile(File.separator + "system" + File.separator + "fonts" + File.separator + "DroidSans.ttf");
            this.position = MPBadgePosition.topRight;
            this.textSize = 10.0f;
            // Scale is read once when the builder is made, and every spec built from it keeps that
            // density.
            this.scale =CollectionUtils.getDensity();
            this.icon = icon;
            this.fallbackIcon = fallbackIcon;
        }

        BadgeBuilder setWidth(int width)
        {
            // Zero or negative widths are ignored and the previous value kept; the builder is
            // returned for chaining either way.
            if(width <= 0 ) return this;
            this.width = width;
            return this;
        }

        BadgeBuilder setHeight(int height)
        {
            // Same rule as setWidth, for heights.
            if(height <= 0 ) return this;
            this.height = height;
            return this;
        }
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    public Bitmap getFallbackIcon()
    {
        return fallbackIcon;
    }

    public float getPadding()
    {
        return padding;
    }

    public MPBadgePosition getPosition()
    {
        return position;
    }

    public String getText()
    {
        return text;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public float getScale()
    {
        return scale;
    }

    public float getTextSize()
    {
        return textSize;
    }

    public float getOffset()
    {
        return offset;
    }

    public Bitmap getIcon()
    {
        return icon;
    }


    /**
     * All fields are final and set only in the constructor, so a spec cannot change after build();
     * Bitmaps and Typeface are stored as given.
     */
    private final Bitmap icon;

    private final String text;
    private final int textColor;
    private final float padding;
    private final float offset;

    private final int backgroundColor;
    private final Typeface typeface;
    private final MPBadgePosition position;

    private final float textSize;
    private final float scale;

    private final Bitmap fallbackIcon;

    private final int width;
    private final int height;
    int getWidth()
    {
        return width;
    }
    int getHeight()
    {
        return height;
    }

    BadgeSpec(Bitmap icon, String text, int textColor, float padding, float offset, int backgroundColor, Typeface typeface,
              MPBadgePosition position, float textSize, float scale, Bitmap fallbackIcon, int width, int height)
    {

        this.icon = icon;
        this.text = text;
        this.textColor = textColor;
        this.padding = padding;
        this.offset = offset;
        this.backgroundColor = backgroundColor;
        this.typeface = typeface;
        this.position = position;
        this.textSize = textSize;
        this.scale = scale;
        this.fallbackIcon = fallbackIcon;
        this.width = width;
        this.height = height;
    }

}
