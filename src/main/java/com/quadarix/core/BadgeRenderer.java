/*
 * Draws a map icon with a small rounded badge overlapping it, all in one new bitmap. renderBadge
 * measures the badge from the text, or from the fallback icon when there is no text. It then
 * places icon and badge so the badge's center lands on the icon point given by the position's
 * anchor, and sizes the bitmap to hold both plus the offset on each side. Finally it draws the
 * scaled icon and hands the badge rectangle to drawTextBadge or drawIconBadge. Padding and text
 * size are multiplied by the spec's scale, while icon width and height are used as given.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.DisplayMetrics;

/**
*
* Renders a label with a map marker
*
*/
abstract class BadgeRenderer
{

    /**
     * Renders a bitmap
     *
     * @return - a generated bitmap
     */
    static Bitmap renderBadge(BadgeSpec badge, boolean setDensity)
    {
        //
        // Set up variables
        //
        final float dpScale = badge.getScale();
        final FloatSize iconSize = new FloatSize(badge.getWidth(), badge.getHeight());
        final PointF anchor = badge.getPosition().getAnchor();

        final TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(badge.getTypeface());
        textPaint.setColor(badge.getTextColor());
        textPaint.setTextSize(badge.getTextSize() * dpScale);
        final float pad = badge.getPadding() * dpScale;
        final float padX2 = pad * 2;
        final int off = Math.round(badge.getOffset());

        //
        // 1: Measure the area needed for label or icon badge
        //
        float bdgWidth;
        float bdgHeight;
        String text = badge.getText();
        
        if (text != null) // text-label has priority before icon-label
        {
             Rect textBounds = new Rect();
             textPaint.getTextBounds(text, 0, text.length(), textBounds);

             // Text bounds of 20x10 px with padding 4 at scale 2 (pad 8) give a 36x26 badge; text
             // narrower than tall, e.g. 6x12, gives 22x28, which is widened to 28x28 so the
             // rounded rect becomes a circle.
             bdgWidth = textBounds.width() + padX2;
             bdgHeight = textBounds.height() + padX2;
             if (bdgWidth < bdgHeight) bdgWidth = bdgHeight;
       }
       else if (badge.getFallbackIcon() != null)
       {
           final Rect bdgRect = new Rect(0, 0, badge.getFallbackIcon().getWidth(), badge.getFallbackIcon().getHeight());
           // The icon badge is half the fallback icon's scaled size plus a single padding, e.g. a
           // 24x24 icon at scale 2 with pad 8 gives 32x32.
           bdgWidth = pad + bdgRect.width() * dpScale / 2.0f;
           bdgHeight = pad + bdgRect.height() * dpScale / 2.0f;
       }
       else
       {
           // Callers get null here and no bitmap is allocated.
           return null;// No image or text for the label
       }

        
        //
        // 2: Measure the area needed for the combined image - xOff, yOff is where to place the icon,
        // bdgOff is where to place the label
        //
        final int xOff;
        final int yOff;
        final int bdgX;
        final int bdgY;

        // In both branches the badge center ends up on the icon's anchor point; the branch only
        // decides whether the icon or the badge is shifted inward from the offset, so neither gets
        // a negative coordinate.
        if (anchor.x == MPBadgePosition.bottomLeft.getAnchor().x)
        {
            xOff = off + Math.round(bdgWidth / 2.0f - iconSize.width * anchor.x);
            bdgX = off;
        }
        else
        {
            xOff = off;
            bdgX = off + Math.round(iconSize.width * anchor.x - bdgWidth / 2.0f);
        }

        if (anchor.y == MPBadgePosition.bottomLeft.getAnchor().y)
        {
            yOff = off;
            bdgY = off + Math.round(iconSize.height * anchor.y - bdgHeight / 2.0f);
        }
        else
        {
            yOff = off + Math.round(bdgHeight / 2.0f - iconSize.height * anchor.y);
            bdgY = off;
        }
        final PointF bdgOff = new PointF(bdgX, bdgY);
        // For example, in the branch where the icon sits at the offset, an icon width of 48,
        // anchor x 1.0, badge width 28 and offset 0 give bdgX 34 and a width of 14 + 48 = 62, so
        // the icon spans 0..48 and the badge 34..62.
        final float combinedWidth = bdgWidth/2.0f + iconSize.width *  Math.max(anchor.x, 1.0f - anchor.x) + off * 2;
        final float combinedHeight = bdgHeight / 2.0f + iconSize.height *  Math.max(anchor.y , 1.0f - anchor.y) + off * 2;
        final FloatSize combinedSize = new FloatSize(combinedWidth , combinedHeight);
        
        
        //
        // 3: Draw it all on the combined bitmap
        //
        final Bitmap combinedImage = Bitmap.createBitmap(Math.round(combinedSize.width), Math.round(combinedSize.height), Bitmap.Config.ARGB_8888);
        Canvas combinedCanvas = new Canvas(combinedImage);
        final Bitmap scaledDest = Bitmap.createScaledBitmap(badge.getIcon(), Math.round(iconSize.width), Math.round(iconSize.height), true);
        combinedCanvas.drawBitmap(scaledDest, xOff, yOff, new Paint());

        //
        // 4: Draw the "label in combined image" - bdgOff is where to place the label.
        //
        final RectF badgeRect = new RectF(bdgOff.x, bdgOff.y, bdgOff.x + bdgWidth, bdgOff.y+ bdgHeight);
        
        final Paint fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(badge.getBackgroundColor());

        if (text != null)
        {
            drawTextBadge(text, textPaint, fillPaint, badge.getTypeface(), badgeRect, combinedCanvas);
        }
        else
        {
            drawIconBadge(fillPaint, badgeRect, combinedCanvas, badge.getFallbackIcon());
        }

        if(setDensity)
        {
            // DENSITY_DEFAULT is 160, so scale 2 marks the bitmap as 320 dpi and it is drawn at
            // its dp size instead of being enlarged again.
            combinedImage.setDensity(Math.round(DisplayMetrics.DENSITY_DEFAULT * dpScale));
        }
        return combinedImage;
    }

    /**
     * Fills a pill whose corner radius is half the shorter side, then re-measures the text into
     * textBounds, overwriting the initial values. Subtracting exactCenterX/Y is needed because
     * drawText positions the baseline origin, not the glyph box, so this puts the glyphs' center
     * on the badge center; textPaint already carries the same typeface from renderBadge.
     */
    private static void drawTextBadge(String text, TextPaint textPaint, Paint borderPaint, Typeface typeface, RectF badgeRect, Canvas combinedCanvas)
    {
        final Rect textBounds = new Rect(Math.round(badgeRect.left), Math.round(badgeRect.top), Math.round(badgeRect.right), Math.round(badgeRect.bottom));

        float radius = Math.min(badgeRect.height(), badgeRect.width()) / 2.0f;
        combinedCanvas.drawRoundRect(badgeRect, radius, radius, borderPaint);

        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        textPaint.setTypeface(typeface);
        combinedCanvas.drawText(text, badgeRect.centerX() - textBounds.exactCenterX(), badgeRect.centerY() - textBounds.exactCenterY(), textPaint);
    }

    /**
     * Uses the same rounded background, then scales the whole fallback bitmap (null source rect)
     * to fill badgeRect, padding area included.
     */
    private static void drawIconBadge(Paint borderPaint, RectF badgeRect, Canvas combinedCanvas, Bitmap img)
    {
        //draw label around the image
        float radius = Math.min(badgeRect.height(), badgeRect.width()) / 2.0f;
        //draw border around
        combinedCanvas.drawRoundRect(badgeRect, radius, radius, borderPaint);

        //draw the actual img in the label
        Paint imgPaint = new Paint();
        imgPaint.setAntiAlias(true);
        imgPaint.setColor(Color.WHITE);
        combinedCanvas.drawBitmap(img, null, badgeRect, imgPaint);
    }

    /**
     * Mutable pair of float pixel sizes, rounded only when bitmaps are created.
     */
    private static class FloatSize
    {
        public float width, height;

        public FloatSize(float width, float height)
        {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString()
        {
            return "Size{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
