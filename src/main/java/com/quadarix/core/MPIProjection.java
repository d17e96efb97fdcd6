package com.quadarix.core;

import android.graphics.Point;

import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPVisibleRegion;

/**
 * Converts between the map's coordinates and the view's pixels, for the camera it was taken at.
 */
public interface MPIProjection {
    MPVisibleRegion getVisibleRegion();

    Point toScreenLocation(MPLatLng latLng);

    MPLatLng fromScreenLocation(Point point);

    float getZoom();
}
