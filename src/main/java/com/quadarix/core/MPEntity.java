package com.quadarix.core;

import com.quadarix.core.models.MPLatLngBounds;

/**
 * Something on the map the camera can go to: a point or an area.
 */
public interface MPEntity {
    boolean isPoint();

    MPPoint getPosition();

    MPLatLngBounds getBounds();
}
