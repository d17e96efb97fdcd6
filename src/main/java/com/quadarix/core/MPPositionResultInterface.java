package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * A position a position provider reports: a point, its floor when known, accuracy and bearing.
 */
public interface MPPositionResultInterface {
    @Nullable
    MPPoint getPoint();

    boolean hasFloor();

    int getFloorIndex();

    float getAccuracy();

    float getBearing();

    /** Whether the result has a bearing; one without gives NaN. */
    default boolean hasBearing() {
        return !Float.isNaN(getBearing());
    }
}
