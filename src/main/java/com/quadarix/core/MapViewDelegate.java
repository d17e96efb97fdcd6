/*
 * Callbacks a map view uses to reach its owner: resolving markers to locations and click listeners
 * by tag, reporting errors and camera events, switching interactivity, resetting and deselecting,
 * and fetching visible or selected locations, the camera position and the view.
 */
package com.quadarix.core;

import android.view.View;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMarker;
import com.quadarix.core.models.MPOnMarkerClickListener;

import java.util.ArrayList;
import java.util.List;

interface MapViewDelegate
{

    MPLocation getLocationForMarker(final MPIMarker marker);

    MPOnMarkerClickListener getMarkerClickListener(String tag);

    void onError(MIError error);

    void onCameraEvent(MPCameraEvent event);

    void setInteractive(boolean interactive);

    boolean isInteractive();

    void onReset();

    ArrayList getVisibleLocations();

    List getSelectedLocations();

    MPCameraPosition getCameraPosition();

    View getView();

    void onLocationDeselected();

    void refreshLocations();
}
