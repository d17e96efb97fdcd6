package com.quadarix.core;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.quadarix.core.models.IInfoWindowAdapter;
import com.quadarix.core.models.MPIMapProvider;

/**
 * What MapControl.create is given: the map provider and its view, and the map's first settings.
 * A null setting leaves MapControl's default.
 */
public interface MPIMapConfig {
    Context getContext();

    View getMapView();

    MPIMapProvider getMapProvider();

    Boolean getShowFloorSelector();

    Boolean getTileFadeInEnabled();

    Boolean getShowInfoWindowOnClickedLocation();

    Boolean getShowUserPosition();

    Boolean getShowFontHalo();

    Typeface getFontTypeface();

    String getFontColor();

    int getFontTextSize();

    MPFloorSelectorInterface getFloorSelector();

    MPClusterIconAdapter getClusterIconAdapter();

    IInfoWindowAdapter getInfoWindowAdapter();

    MPSelectionMode getBuildingSelectionMode();

    MPSelectionMode getFloorSelectionMode();

    Integer getInitialFloorIndex();

    /** Releases the map view and provider of a config that never became a MapControl. */
    void destroy();
}
