package com.quadarix.core;

/** Receives the floor a floor selector picked. */
interface FloorHolder {
    void onFloorSelected(MPFloor floor);
}
