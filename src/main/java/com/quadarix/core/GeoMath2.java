package com.quadarix.core;

abstract class GeoMath2
{
    /**
     * True when the point lies inside the area shrunk by margin on every side, with inclusive
     * bounds. For example, margin 10 and mRight 100 accept x from 10 to 90.
     */
    static boolean isWithinMargin(int x, int y, int mRight, int mBottom, int margin)
    {
        return x >= margin && x <= mRight - margin && y >= margin && y <= mBottom - margin;
    }

    // Math helpers
    static double centralAngle(final double h) {
        return 2.0 * Math.asin(Math.sqrt(h));
    }

    /**
     * All angles are in radians. centralAngle turns this sum into the angle between the two
     * points.
     */
    static double haversinSum(final double lat1, final double lat2, final double deltaLng) {
        return haversin(lat1 - lat2) + haversin(deltaLng) * Math.cos(lat1) * Math.cos(lat2);
    }

    static double haversin(final double number) {
        final double sin = Math.sin(0.5 * number);
        return sin * sin;
    }
}
