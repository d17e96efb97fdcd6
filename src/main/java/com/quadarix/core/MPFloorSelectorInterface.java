/*
 * Declares a floor selector view: it is given the floors, shown or hidden, told the selected
 * floor, the zoom and the user's floor, and reports picks to a listener.
 */
package com.quadarix.core;

import android.view.View;

import java.util.List;

/** A floor selector shown on the map. */
public interface MPFloorSelectorInterface {
    View getView();

    void setOnFloorSelectionChangedListener(OnFloorSelectionChangedListener listener);

    void setList(List<MPFloor> floors);

    void show(boolean show, boolean animated);

    void setSelectedFloor(MPFloor floor);

    void setSelectedFloorByZIndex(int zIndex);

    void zoomLevelChanged(float zoomLevel);

    boolean isAutoFloorChangeEnabled();

    void setUserPositionFloor(int zIndex);
}
