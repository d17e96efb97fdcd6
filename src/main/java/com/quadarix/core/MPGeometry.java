package com.quadarix.core;

import com.mapspeople.micommon.MICoordinate;
import com.mapspeople.micommon.MICoordinateBounds;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

/**
 * A location's geometry, as GeoJSON gives it. iType tells the kind: 0 point, 4 polygon,
 * 5 multipolygon.
 */
public abstract class MPGeometry {
    public static final int TYPE_POINT = 0;
    public static final int TYPE_POLYGON = 4;
    public static final int TYPE_MULTIPOLYGON = 5;

    transient int iType;

    MPGeometry(int iType) {
        this.iType = iType;
    }

    public int getIType() {
        return iType;
    }

    public abstract MPPoint getPosition();

    public abstract MPLatLngBounds getLatLngBounds();

    public abstract boolean isInside(MPLatLng point);

    public boolean isInside(MPPoint point) {
        return point != null && isInside(point.getLatLng());
    }

    /**
     * Area in square metres.
     */
    public abstract double getArea();

    /**
     * The box around the geometry, for the location index.
     */
    MICoordinateBounds toMICoordinateBounds() {
        MPLatLngBounds b = getLatLngBounds();
        return new MICoordinateBounds(new MICoordinate(b.southwest.latitude, b.southwest.longitude),
                new MICoordinate(b.northeast.latitude, b.northeast.longitude));
    }

    /**
     * Drops values worked out from the coordinates, so they are worked out again.
     */
    void clearCache() {
    }

    static double ringArea(double[][] ring) {
        // Spherical excess approximation of a lng/lat ring, as in GeoJSON area helpers.
        double area = 0;
        int n = ring.length;
        if (n > 2) {
            for (int i = 0; i < n; i++) {
                double[] p1 = ring[i], p2 = ring[(i + 1) % n], p3 = ring[(i + 2) % n];
                area += (Math.toRadians(p3[0]) - Math.toRadians(p1[0])) * Math.sin(Math.toRadians(p2[1]));
            }
            area = area * 6378137.0 * 6378137.0 / 2.0;
        }
        return Math.abs(area);
    }

    static boolean ringContains(double[][] ring, double lat, double lng) {
        boolean inside = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            double xi = ring[i][0], yi = ring[i][1], xj = ring[j][0], yj = ring[j][1];
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
