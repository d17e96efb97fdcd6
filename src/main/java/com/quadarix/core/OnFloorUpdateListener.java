/*
 * Callback told of a floor update with its building and index.
 */
package com.quadarix.core;

public interface OnFloorUpdateListener {
    void onFloorUpdate(MPBuilding building, int floorIndex);
}
