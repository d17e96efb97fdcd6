/*
 * Declares what a map event handler offers: camera listeners, location and floor selection
 * listeners, a pre-update hook for locations, error reporting and disposal.
 */
package com.quadarix.core;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEventListener;

interface MapEventHandler {
    void addCameraListener(MPCameraEventListener cameraListener);

    OnLocationSelectedListener getLocationSelectedListener();

    OnFloorSelectedListener getFloorSelectedListener();

    void setWillUpdateLocationsListener(OnWillUpdateLocationsOnMap locationsListener);

    void onError(MIError error);

    void dispose();
}
