/*
 * Provides independent static helpers for collections, ids, number and coordinate formatting,
 * image URLs, colors, headings and screen metrics. The only shared state is the id counter. dpToPx
 * builds on getDensity, and adjustLightness builds on toHexColor. Formatting that feeds URLs uses
 * Locale.ROOT so the output does not depend on the device locale.
 */
package com.quadarix.core;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import androidx.core.graphics.ColorUtils;

abstract class CollectionUtils {
    public static boolean isNullOrEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Changed by nextId while holding the class lock.
     */
    static int counter = 0;

    /**
     * Returns 1, 2 and so on up to Integer.MAX_VALUE, then resets so the next call returns 1
     * again, which keeps the counter from overflowing into negative ids. The method is
     * synchronized on the class, so concurrent callers get distinct values.
     */
    static synchronized int nextId() {
        if (counter == Integer.MAX_VALUE) {
            counter = 0;
        }

        return ++counter;
    }

    static List unmodifiableList(List l) {
        List unmodifiable = Collections.unmodifiableList(l);
        return unmodifiable;
    }

    static String generateId() {
        // Gives System.nanoTime() as uppercase hex, zero-padded to 24 digits.
        return String.format("%024X", System.nanoTime());
    }

    public static String formatDouble(double number) {
        // Locale.ROOT keeps '.' as the decimal separator on every device, and the value has eight
        // decimals, so 1.5 gives "1.50000000".
        return String.format(Locale.ROOT, "%.8f", number);
    }

    static boolean isTablet(Context context) {
        // Masks out the screen-size bits and treats large and extra-large layouts as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String formatLatLng(double lat, double lng) {
        return String.format(Locale.ROOT, "%.8f,%.8f", lat, lng);

    }

    static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    static int dpToPx(int dp) {
        // The cast truncates toward zero, so at density 2.625, 10 dp becomes 26 px.
        return (int) (getDensity() * dp);
    }

    public static String formatLatLngInt(double lat, double lng, int value) {
        return String.format(Locale.ROOT, "%.8f,%.8f,%d", lat, lng, value);

    }

    static String buildImageUrl(String iconUrl, int height, int width, BitmapUtils.ImageFitMode imageFitMode) {
        // Only URLs that match the image endpoint pattern are decorated; other URLs and null are
        // returned unchanged.
        if (iconUrl != null && MPConstants.IMAGE_ENDPOINT.matcher(iconUrl).matches()) {
            Uri uri = Uri.parse(iconUrl);
            Uri.Builder builder = uri.buildUpon();

            // Size is added only when both dimensions are positive, so a zero or negative value in
            // either one sends neither parameter.
            if (height > 0 && width > 0) {
                builder.appendQueryParameter("height", Integer.toString(height));
                builder.appendQueryParameter("width", Integer.toString(width));
            }

            // The fit mode is always appended, lowercased from its toString.
            builder.appendQueryParameter("fitMode", imageFitMode.toString().toLowerCase());

            iconUrl = builder.build().toString();
        }

        return iconUrl;
    }

    static boolean hasQueryParameters(String string) {
        // Uses find() with a pattern that needs a '?' followed later by '=', so "a?b=c" is true
        // and "a?b" is false.
        return Pattern.compile("(.*\\?.*=.*)").matcher(string).find();
    }

    static String toHexColor(int intColor) {
        // Masks off alpha, so 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", (0xFFFFFF & intColor));
    }

    /**
     * A positive lightness moves L toward 1 by that fraction of the remaining gap, and a negative
     * one moves L toward 0 by that fraction of L. For example, with L=0.4, a value of 0.5 gives
     * 0.7 and -0.5 gives 0.2. A null argument returns hexColor unchanged, the result drops alpha,
     * and an unparsable color makes Color.parseColor throw.
     */
    static String adjustLightness(Float lightness, String hexColor) {
        String result = hexColor;
        if (lightness != null && hexColor != null) {
            float[] hsl = new float[3];
            int intColor = Color.parseColor(hexColor);
            ColorUtils.colorToHSL(intColor, hsl);
            float l = hsl[2];
            if (lightness >= 0) {
                float diff = (1 - l) * lightness;
                l += diff;
            } else {
                float diff = l * lightness;
                l += diff;
            }
            hsl[2] = l;
            intColor = ColorUtils.HSLToColor(hsl);

            result = toHexColor(intColor);
        }

        return result;
    }

    /**
     * Example: heading 10 and rotation 200 differ by 190, so the result is 190. Inputs are not
     * normalized, so the result can go past 360.
     */
    static float alignHeading(float heading, float rotation) {
        float result = heading;

        float angleDiff = rotation - heading;

        float angleDiffAbs = Math.abs(angleDiff);
        if (!(angleDiffAbs <= 90f || angleDiffAbs >= 270f)) {
            // If the difference is not less than/equal to 90 degrees or larger than/equal to 270 degrees, flip the icon
            result += 180f;
        }

        return result;
    }

    static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // API 31 and later read the current window bounds; older versions fall back to
        // Display.getSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
            Rect screenBounds=metrics.getBounds();
            return new Point(screenBounds.width(), screenBounds.height());
        } else {
            Display display = windowManager.getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            return p;
        }
    }
}
