/*
 * Declares what a map host supplies: context, venues, floor selector and its state, map control,
 * location source and options.
 */
package com.quadarix.core;

import android.content.Context;

import java.util.List;

interface MapHost {
    Context getContext();

    List getVenues();

    MPFloorSelectorInterface getFloorSelector();

    boolean isFloorSelectorEnabled();

    MapControl getMapControl();

    MapControlState getLocationSource();

    MapState getMapOptions();
}
