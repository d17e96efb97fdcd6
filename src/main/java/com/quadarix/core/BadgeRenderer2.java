package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.HashMap;

abstract class BadgeRenderer2 {

    /**
     * Counts cached entries across all badge numbers. Once it passes 20, the whole cache is
     * dropped.
     */
    private static int cacheCount = 0;

    // The number of cached badge bitmaps is limited through cacheCount.
    // Badge bitmaps are cached by badge number, then by height, then by width.
    // Weak references are used so the cached bitmaps can still be garbage collected.
    private static final HashMap<Integer, SparseArray<SparseArray<WeakReference<Bitmap>>>> cache;
    static {
        cache = new HashMap<>();
    }

    /// Renders a new bitmap with the given badge number drawn in the top right corner of the base bitmap.
    /// Numbers above 99 are shown as 99. The badge is 70% of the base bitmap's size,
    /// and the new bitmap is larger than the base bitmap by half the badge's size.
    static Bitmap renderBadge(Bitmap baseBitmap, int badgeNumber) {

        // Only the upper end is clamped. Zero and negative numbers are drawn as given.
        badgeNumber = badgeNumber > 99 ? 99 : badgeNumber;

        MPIconSize badgeSize = BadgeRenderer2.getBadgeSize(baseBitmap.getWidth(), baseBitmap.getHeight());
        // Single digits start at 15 dp text and two digits at 10 dp. createBadge shrinks the text
        // further if it is still too tall.
        Bitmap badge = BadgeRenderer2.createBadge(badgeNumber, CollectionUtils.dpToPx(badgeNumber <= 9 ? 15 : 10), badgeSize);

        // For a 100x100 base, the badge is 70x70 and the canvas is 135x135. The badge is drawn at
        // x=65, y=0, so it overhangs the base's top right corner by 35 px.
        MPIconSize bitmapSize = BadgeRenderer2.getCanvasSize(baseBitmap.getWidth(), baseBitmap.getHeight());
        Bitmap finalBitmap = Bitmap.createBitmap(bitmapSize.getWidth(), bitmapSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(baseBitmap, 0, finalBitmap.getHeight() - baseBitmap.getHeight(), new Paint());
        canvas.drawBitmap(badge, finalBitmap.getWidth() - badgeSize.getWidth(), 0, new Paint());

        return finalBitmap;
    }

    private static Bitmap createBadge(int number, int txtSize, MPIconSize badgeSize) {

        int width = badgeSize.getWidth();
        int height = badgeSize.getHeight();

        // A hit needs the weak reference to still hold its bitmap. Collected bitmaps are drawn
        // again.
        SparseArray<SparseArray<WeakReference<Bitmap>>> cacheTemp = cache.get(number);

        if(cacheTemp != null && cacheTemp.get(height) != null && cacheTemp.get(height).get(width) != null && cacheTemp.get(height).get(width).get() != null) {
            return cacheTemp.get(height).get(width).get();
        }

        String txt = "" + number;
        Paint p = new Paint();
        p.setColor(Color.RED);

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(width, height, conf); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(bmp);

        // Draw the badge circle and its white border
        canvas.drawCircle(width >> 1, width >> 1, width >> 1, p);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2);
        canvas.drawCircle(width >> 1, width >> 1, (width >> 1) - 1, p);

        TextPaint tp = new TextPaint();
        tp.setTextSize(txtSize);
        tp.setColor(Color.WHITE);

        Rect bounds = new Rect();
        tp.getTextBounds( txt, 0, txt.length(), bounds );

        int h = bounds.height();
        int w = bounds.width();

        int txtSizeTemp = txtSize;

        // Shrink the text until its height fits within half the badge width
        while(h >= (width>>1) && txtSizeTemp != 1) {
            tp = new TextPaint();
            tp.setTextSize(txtSizeTemp);
            tp.setColor(Color.WHITE);
            bounds = new Rect();
            tp.getTextBounds( txt, 0, txt.length(), bounds );
            h = bounds.height();
            w = bounds.width();
            txtSizeTemp--;
        }

        // Center the text in the badge
        canvas.drawText( txt, ( width - w ) >> 1, ( height + h ) >> 1, tp );

        // The clear happens before the store, so the bitmap just drawn always ends up cached. Up
        // to 21 entries can exist before a reset.
        if(cacheCount > 20) {
            cache.clear();
            cacheCount = 0;
        }

        if(cache.get(number) == null) {
            cache.put(number, new SparseArray<>());
        }

        if(cache.get(number) != null && cache.get(number).get(height) == null) {
            cache.get(number).put(height, new SparseArray<>());
        }

        WeakReference<Bitmap> wRefMap = new WeakReference<>(bmp);

        // Only a new slot is counted, so storing into an existing slot never raises cacheCount.
        if(cache.get(number).get(height).get(width) == null) {
            cache.get(number).get(height).put(width, wRefMap);
            cacheCount++;
        }

        return bmp;
    }

    private static MPIconSize getBadgeSize(int w, int h) {
        float ratio = 0.7f;
        // The cast truncates: a 45 px width gives 31.5, which becomes 31.
        int badgeWidth = (int) (w * ratio);
        int badgeHeight = (int) (h * ratio);
        return new MPIconSize(badgeWidth, badgeHeight);
    }

    /// Calculates the size of the canvas bitmap from the base bitmap's size and the dimensions of the badge.
    static MPIconSize getCanvasSize( int baseBitmapWidth, int baseBitmapHeight ) {
        MPIconSize badgeSize = BadgeRenderer2.getBadgeSize(baseBitmapWidth, baseBitmapHeight);
        return new MPIconSize( baseBitmapWidth + ( badgeSize.getWidth() >> 1 ), baseBitmapHeight + (badgeSize.getHeight() >> 1) );
    }
}
