/*
 * Camera operations aim at one of three things: a full position, a bounds box with padding, or a
 * single target point. moveCamera jumps straight there, while animateCamera moves over time, and
 * some overloads take a duration in milliseconds.
 */
package com.quadarix.core.models;

import com.quadarix.core.MPIProjection;

/**
 * Reads and moves a map provider's camera. Animations tell the listener, when given, how they end.
 */
public interface MPICameraOperator {
    MPCameraPosition getCameraPosition();

    MPIProjection getProjection();

    /**
     * Size of the provider's map view, for code that fits bounds or positions into it.
     */
    int getMapViewWidth();

    int getMapViewHeight();

    void moveCamera(MPCameraPosition position);

    void moveCamera(MPLatLngBounds bounds, int padding);

    void moveCamera(MPLatLng target);

    void animateCamera(MPCameraPosition position, MPCameraEventListener listener);

    void animateCamera(MPCameraPosition position, int durationMs, MPCameraEventListener listener);

    void animateCamera(MPLatLngBounds bounds, int padding);

    void animateCamera(MPLatLngBounds bounds, int padding, MPCameraEventListener listener);

    /**
     * Here durationMs comes before padding, while the other bounds overloads put padding straight
     * after bounds. Both are ints, so swapping them compiles and goes unnoticed.
     */
    void animateCamera(MPLatLngBounds bounds, int durationMs, int padding, MPCameraEventListener listener);

    void animateCamera(MPLatLng target);

    void animateCamera(MPLatLng target, MPCameraEventListener listener);

    void animateCamera(MPLatLng target, int durationMs, MPCameraEventListener listener);
}
