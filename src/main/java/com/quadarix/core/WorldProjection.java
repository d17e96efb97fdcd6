/*
 * Converts between lat/lng and Mercator world coordinates that run from 0 to scale, and toLatLng
 * undoes toPoint through the precomputed inverseScale.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPLatLng;

/**
 * Mercator projection between lat/lng and planar world coordinates, scaled by {@code scale}.
 */
class WorldProjection {

    final double scale;
    final double inverseScale;

    PlanarPoint toPoint(MPLatLng latLng) {
        double latRadians;
        double scaledX;

        // The point lat 0, lng 0 maps to (0.5·scale, 0.5·scale). latRadians holds the sine of the
        // latitude, and northern latitudes give smaller y.
        scaledX = 0.5 + latLng.getLng() * (1. / 360.f);
        latRadians = Math.sin(Math.toRadians( latLng.getLat() ));
        return new PlanarPoint( scaledX * scale, (0.5 + 0.5 * (-1 / (2 * Math.PI)) * Math.log( (1 + latRadians) / (1 - latRadians) )) * scale);
    }

    MPLatLng toLatLng( PlanarPoint point ) {
        return new MPLatLng(
                90d - Math.toDegrees( 2 * Math.atan( Math.exp( -(0.5 - point.y * inverseScale)  *  (2 * Math.PI)  )) ),
                (360d * (point.x * inverseScale - 0.5))
        );
    }

    WorldProjection( double scale ) {
        // A zero scale throws only in developer mode.
        if (scale == 0 && MPDebugLog.isDeveloperMode())
            throw new IllegalArgumentException("Error: parameter can't be zero");
        this.scale = scale;
        this.inverseScale = 1/scale;
    }

}
