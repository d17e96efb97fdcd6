/*
 * Pairs a floor index and a point with the live update they were read from. The constructor is
 * package-private, so only livedata code builds it.
 */
package com.quadarix.livedata;

import com.quadarix.core.MPPoint;

/**
 * Where a tracked asset is (point and floor), from a live update.
 */
public class PositionProperty {
    private final int floorIndex;
    private final MPPoint point;
    private final LiveUpdate liveUpdate;

    PositionProperty(int floorIndex, MPPoint point, LiveUpdate liveUpdate) {
        this.floorIndex = floorIndex;
        this.point = point;
        this.liveUpdate = liveUpdate;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public MPPoint getPoint() {
        return point;
    }

    public LiveUpdate getLiveUpdate() {
        return liveUpdate;
    }
}
