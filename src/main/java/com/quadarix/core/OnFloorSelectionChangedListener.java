/*
 * Public callback told which floor became the selected one.
 */
package com.quadarix.core;

public interface OnFloorSelectionChangedListener {
    void onFloorSelectionChanged(MPFloor floor);
}
