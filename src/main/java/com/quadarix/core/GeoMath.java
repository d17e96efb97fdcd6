/*
 * Spherical-earth helpers for map code: bounding boxes of point lists, great-circle distances in
 * two haversine forms, signed and absolute ring area, the point reached from an origin along a
 * heading, and fitting bounds to a zoom level. Degree inputs are converted to radians, and
 * distances and areas scale by the radius constant 6371009.0. The distanceMeters path chains
 * through centralAngle, haversinSum and haversin. clampBoundsZoom pairs zoomLevelFor with
 * boundsAtZoom, and destinationPoint wraps its output with wrapToRange.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import mathutils.ZoomMath;

import java.util.List;

abstract class GeoMath {
    public static MPLatLngBounds boundsOf(List<MPLatLng> points)
    {
        // The first corner gets the smallest latitude and longitude and the second corner the
        // largest. An empty list leaves the starting extremes in place, so the first corner holds
        // Double.MAX_VALUE and the second holds -Double.MAX_VALUE.
        double top = Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        double left = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        for (MPLatLng point : points) {
            top = Math.min(top, point.getLat());
            bottom = Math.max(bottom, point.getLat());
            left = Math.min(left, point.getLng());
            right = Math.max(right, point.getLng());
        }

        return new MPLatLngBounds(
                new MPLatLng(top, left),
                new MPLatLng(bottom, right)
        );
    }

    /** Returns value modulo range; the result is never negative for a positive range. */
    static double positiveMod(double value, double range) {
        // Adding range before the second % lifts a negative remainder, for example
        // positiveMod(-30, 360) = (-30 + 360) % 360 = 330.
        return (value % range + range) % range;
    }

    public static double distanceMeters(MPLatLng start, MPLatLng end){
        return centralAngle(start, end) * 6371009.0;
    }

    public static double absoluteArea(List<MPLatLng> points){
        return Math.abs(area(points));
    }

    public static double area(List<MPLatLng> points){
        return ringArea(points, 6371009.0);
    }

    static double centralAngle(MPLatLng start, MPLatLng end){
        return centralAngleRadians(Math.toRadians(start.getLat()), Math.toRadians(start.getLng()), Math.toRadians(end.getLat()), Math.toRadians(end.getLng()));
    }

    public static double centralAngleRadians(double aLatRad, double aLngRad, double bLatRad, double bLngRad){
        // Feeds the haversine sum h = hav(dLat) + cos(lat1)cos(lat2)hav(dLng) to centralAngle,
        // which returns 2·asin(√h). For two points on the equator 90° apart, h = 0.5 and the angle
        // is π/2.
        double deltaLng = aLngRad - bLngRad;
        return centralAngle(haversinSum(aLatRad, bLatRad, deltaLng));
    }

    static double ringArea(List<MPLatLng> points, double radiusMeters){
        final int nCorners = points.size();
        if (nCorners < 3) {
            return 0.0;
        }

        double tanPhi2 = 0.0;
        double lam2    = 0.0;
        // Starting the previous point at the last corner makes the first pass of the loop handle
        // the closing edge, so the ring does not need to repeat its first point.
        MPLatLng last  = points.get(nCorners - 1);
        double lastTanPhi2    = Math.tan(0.5 * (Math.PI / 2 - Math.toRadians(last.getLat())));
        double lastLam2       = Math.toRadians(last.getLng());

        double sum = 0;

        for (final MPLatLng point : points) {
            tanPhi2 = Math.tan(0.5 * (Math.PI / 2 - Math.toRadians(point.getLat())));
            lam2 = Math.toRadians(point.getLng());

            final double a = ringAreaTerm(tanPhi2, lam2, lastTanPhi2, lastLam2);
            sum += a;
            lastTanPhi2 = tanPhi2;
            lastLam2 = lam2;
        }

        // The summed per-edge angles are multiplied by the radius squared. The sign follows the
        // ring's winding, and absoluteArea drops it.
        final double r = sum * (radiusMeters * radiusMeters);
        return r;
    }

    protected static double ringAreaTerm(double tanPhi2, double lam2, double lastTanPhi2, double lastLam2){
        // Each edge contributes 2·atan2(sin(dLng)·t, t·cos(dLng) + 1), where t is the product of
        // the two tangents of half the co-latitude that ringArea computes.
        final double lamDelta = lam2 - lastLam2;
        final double xyz   = tanPhi2 * lastTanPhi2;
        return 2 * Math.atan2(   Math.sin(lamDelta) * xyz,    xyz * Math.cos(lamDelta) + 1  );
    }

    /**
     * Returns the location of origin shifted by distance (meters) in the heading direction (degrees).
     */
    public static MPLatLng destinationPoint(MPLatLng origin, double distance, double heading) {
        // 1.569610088449098e-07 is the reciprocal of the earth radius in meters
        double angularDistance = distance * 1.569610088449098e-07;
        // The new latitude's sine mixes the origin latitude with the north component of the
        // heading, and atan2 of the east component gives the longitude change. The results are
        // wrapped into [-90, 90) and [-180, 180).
        double headingRadians = Math.toRadians(heading);
        double fromLatRadians = Math.toRadians(origin.getLat());
        double fromLngRadians = Math.toRadians(origin.getLng());
        double cosDistance = Math.cos(angularDistance);
        double sinDistance = Math.sin(angularDistance);
        double sinFromLat = Math.sin(fromLatRadians);
        double cosFromLat = Math.cos(fromLatRadians);
        double sinLat = cosDistance * sinFromLat + sinDistance * cosFromLat * Math.cos(headingRadians);
        double dLng = Math.atan2(sinDistance * cosFromLat * Math.sin(headingRadians), cosDistance - sinFromLat * sinLat);
        return new MPLatLng(
                wrapToRange(Math.toDegrees(Math.asin(sinLat)), -90, 90),
                wrapToRange(Math.toDegrees((fromLngRadians + dLng)), -180.0, 180.0));
    }

    private static MPLatLngBounds boundsAtZoom(MPLatLngBounds bounds, Double zoomLevel, Integer tileH, Integer tileW) {
        MPLatLng c = bounds.getCenter();

        // earthC cancels out: degLat reduces to cos(lat)·tileH·180 / worldPx and degLng to
        // tileW·180 / worldPx, which is half the span on each side of the center. At zoom 0 with
        // tileW 512, degLng is 180.
        double latMid = Math.cos( Math.toRadians(c.getLat()) );
        double earthC = 40075016.68557849;
        double pow = Math.pow(2, zoomLevel);

        // 512 px tile size
        double worldPx = pow * 512d;

        double degLat = latMid * earthC / worldPx * tileH / earthC * 360d / 2d;
        double degLng = earthC / worldPx * tileW / earthC * 360d / 2d;

        return new MPLatLngBounds(
                new MPLatLng(c.getLat() - degLat, c.getLng() - degLng),
                new MPLatLng(c.getLat() + degLat, c.getLng() + degLng)
        );
    }

    static MPLatLngBounds clampBoundsZoom(MPLatLngBounds bounds, Double targetZoom, Integer mapHeight, Integer mapWidth) {

        // Only a non-null zoom above 1 is applied, and one level below it is used. For targetZoom
        // 18, bounds that would fit at zoom 17 or higher are widened to the extent shown at
        // exactly 17 around the same center.
        if(targetZoom != null && !(targetZoom <= 1.0)) {
            Double targetZoomTemp = targetZoom - 1.0;

            if(!(zoomLevelFor(bounds, mapHeight, mapWidth) < targetZoomTemp))
                bounds = boundsAtZoom(bounds, targetZoomTemp, mapHeight, mapWidth);
        }
        return bounds;
    }

    private static double zoomLevelFor(MPLatLngBounds bounds, Integer mapHeight, Integer mapWidth) {

        double heightDelta = bounds.getNorthEast().getLat() - bounds.getSouthWest().getLat();
        double widthDelta = bounds.getNorthEast().getLng() - bounds.getSouthWest().getLng();
        double latMid = bounds.getCenter().getLat();
        // Turns each span into a scale against 512-pixel tiles, adjusting the height by the cosine
        // of the center latitude, and keeps the smaller of the two zooms that ZoomMath returns.
        double zoomH = ZoomMath.zoomForScale( (mapHeight * 360 / heightDelta) / 512 / Math.cos(Math.toRadians(latMid)) );
        double zoomW = ZoomMath.zoomForScale( (mapWidth * 360 / widthDelta) / 512 );

        return Math.min(zoomH, zoomW);
    }

    /**
     * If value is not in the range [min, max), then returns the value set cyclically into that range.
     * Otherwise returns the value unchanged.
     *  Example:
     * <ul>
     * <li><code>wrapToRange(45, -30, 30) = -15</code></li>
     * <li><code>wrapToRange(60, -180, 180) = 60</code></li>
     * <li><code>wrapToRange(270, -180, 180) = -90</code></li>
     * </ul>
     */
    static double wrapToRange(double value, double minInclusive, double maxExclusive) {
        // Out-of-range example traced: wrapToRange(-200, -180, 180) = -180 + positiveMod(-20, 360)
        // = -180 + 340 = 160.
        if (value >= minInclusive && value < maxExclusive)
            return value;
        else
            return minInclusive + positiveMod(value - minInclusive, maxExclusive - minInclusive);
    }


    public static double haversineDistance(MPLatLng start, MPLatLng end) {

        double lat1 = start.getLat();
        double lng1 = start.getLng();

        double lat2 = end.getLat();
        double lng2 = end.getLng();

        final double dLat = Math.toRadians(lat2 - lat1);
        final double dLon = Math.toRadians(lng2 - lng1);
        final double a = Math.sin(dLat * .5);
        final double b = Math.sin(dLon * .5);
        final double c = a * a
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * b * b;
        // Uses the same haversine quantity in the atan2(√c, √(1−c)) form and scales it by the same
        // radius constant.
        final double d = 2 * Math.atan2(Math.sqrt(c), Math.sqrt(1 - c));

        return d * 6371009.0;
    }

    static boolean isWithinMargin(int x, int y, int mRight, int mBottom, int margin)
    {
        // The check is inclusive on all four edges, so with margin 10 and mRight 100, x passes
        // from 10 through 90.
        return x >= margin && x <= mRight - margin && y >= margin && y <= mBottom - margin;
    }

    // Math helpers
    static double centralAngle(final double h) {
        return 2.0 * Math.asin(Math.sqrt(h));
    }

    static double haversinSum(final double lat1, final double lat2, final double deltaLng) {
        return haversin(lat1 - lat2) + haversin(deltaLng) * Math.cos(lat1) * Math.cos(lat2);
    }

    static double haversin(final double number) {
        final double sin = Math.sin(0.5 * number);
        return sin * sin;
    }
}
