package com.quadarix.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

abstract class BitmapUtils {

    enum ImageFitMode {
        CONTAIN,
        COVER
    }

    /**
     * Returns null when no app context is available. The drawable is mutated before tinting, so
     * the colour does not spread to other drawables loaded from the same resource.
     */
    static Bitmap createBitmapFromResource(int resId,
                                           int color,
                                           int reqWidth,
                                           int reqHeight,
                                           boolean debug,
                                           boolean cover) {
        Resources res;
        Drawable drawable;

        Context context = QuadaRix.getAppContext();
        if (context == null)
            return null;

        res = context.getResources();

        // Rasterize the drawable into a bitmap

        //noinspection deprecation
        drawable = androidx.core.content.res.ResourcesCompat.getDrawable(res,resId,context.getTheme()).mutate();

        return drawToBitmap(drawable, color, reqWidth, reqHeight, debug, cover);
    }

    static Bitmap drawToBitmap(Drawable drawable,
                               int color,
                               int reqWidth,
                               int reqHeight,
                               boolean debug,
                               boolean cover) {

        Bitmap bitmap;

        if (drawable == null) {
           return null;
        }

        // Colorize the drawable
        if(color != 0) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, color);
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        // Try and match the requested width and height
        int w = reqWidth - intrinsicWidth, h = reqHeight - intrinsicHeight;

        // Adjust one of the dimensions to keep the drawable's aspect ratio
        if (cover == true) {
            if (w >> 1 < h >> 1) {
                reqHeight = (int)(reqWidth * ((float)intrinsicHeight / ((float)intrinsicWidth * 1)));
            } else {
                reqWidth = (int)(reqHeight * ((float)intrinsicWidth / ((float)intrinsicHeight * 1)));
            }
        }

        bitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888 );

        // We need a Canvas instance to draw onto the bitmap
        Canvas canvas = new Canvas(bitmap);

        // Draw the drawable to the canvas
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Returns the same instance, unscaled, when both sides are within 2 px of the request.
     * Otherwise it returns a new filtered bitmap.
     */
    static Bitmap scaleBitmap(Bitmap unscaledBitmap, int reqWidth, int reqHeight, boolean cover) {

        int origW = unscaledBitmap.getWidth();
        int origH = unscaledBitmap.getHeight();

        // Try and match the requested width and height
        int w = reqWidth - origW, h = reqHeight - origH;

        // Anything within 2 pixel in width or height and or correct dimensions is deemed to be the same size.
        if(((w <= 2 && w >= -2) && (h <= 2 && h >= -2)) || (reqWidth == origW && reqHeight == origH)) {
            // No need to scale
            return unscaledBitmap;
        }

        // If the desired aspect ratio isn't achieved with a non uniform scale transformation, adjust one of the dimensions to match
        if(cover && (w >> 1 != h >> 1)) {
            int w1 = w >> 1;
            int h1 = h >> 1;
            if(w1 < h1) {
                reqHeight = (int)(reqWidth * ((float)origH / ((float)origW * 1)));
            } else {
                reqWidth = (int)(reqHeight * ((float)origW / ((float)origH * 1)));
            }
        }
        return Bitmap.createScaledBitmap(unscaledBitmap,reqWidth,reqHeight, true );
    }

    static Bitmap decodeStreamMatching(InputStream in, String base64) {
        MPConstants.BASE64_PATTERN.matcher(base64).matches();

        // Returns null when BitmapFactory cannot decode the stream.
        return BitmapFactory.decodeStream(in);
    }

    /**
     * Replaces only exact ARGB matches, alpha included. src is left untouched and a new mutable
     * bitmap is returned.
     */
    static Bitmap replaceColor(Bitmap src, int srcColor, int targetColor){
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for(int x = 0; x < pixels.length; ++x) {
            if(pixels[x] == srcColor) {
                pixels[x] = targetColor;
            }
        }
        Bitmap result = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result.copy(Bitmap.Config.ARGB_8888, true);
    }

}
