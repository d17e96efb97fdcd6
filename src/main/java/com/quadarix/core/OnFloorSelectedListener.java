/*
 * Package-private callback told the index of a selected floor.
 */
package com.quadarix.core;

interface OnFloorSelectedListener {
    void onFloorSelected(int floorIndex);
}
