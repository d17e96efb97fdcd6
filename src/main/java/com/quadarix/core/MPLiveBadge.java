package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

/**
 * The badges live data puts on a location's icon: an availability dot (green when available, red
 * when not), a count, or a short text, each on a rounded pill in the given colour (blue by default).
 */
public final class MPLiveBadge {
    private static final int AVAILABLE = Color.parseColor("#2E7D32");
    private static final int UNAVAILABLE = Color.parseColor("#C62828");
    private static final int DEFAULT_BADGE = Color.parseColor("#3071D9");

    private MPLiveBadge() {
    }

    /** A dot filling the given size (at least 30 px each way). */
    public static Bitmap getAvailabilityBadge(int width, int height, boolean available) {
        int size = Math.max(Math.min(width, height), 30);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(available ? AVAILABLE : UNAVAILABLE);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    /** The number; negative numbers show as 0. */
    public static Bitmap getNaturalNumericBadge(int number, TextPaint textPaint, Integer color) {
        return getTextBadge(Integer.toString(Math.max(number, 0)), textPaint, color);
    }

    public static Bitmap getTextBadge(String text, TextPaint textPaint, Integer color) {
        float padding = textPaint.getTextSize() / 2;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        int height = Math.round(textHeight + padding);
        int width = Math.max(height, Math.round(textPaint.measureText(text) + 2 * padding));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(color != null ? color : DEFAULT_BADGE);
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, background);
        canvas.drawText(text, (width - textPaint.measureText(text)) / 2, (height - textHeight) / 2 - metrics.ascent, textPaint);
        return bitmap;
    }
}
