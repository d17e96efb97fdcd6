package com.quadarix.core;

import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

class CameraState2 {

    final static String TAG = "j2";

    private MPIMapProvider provider;

    private MPIProjection projection;

    private MPCameraPosition cameraPosition;
    private MPLatLng target;
    private float orientation;

    private final MapControl mapControl;

    /**
     * A null provider keeps the last camera position and projection. A non-null one refreshes both
     * at once.
     */
    void setProvider(MPIMapProvider pro) {
        provider = pro;

        if(pro != null) {
            updateCameraPosition();
            updateProjection();
        }
    }

    MPIMapProvider getProvider() {
        return provider;
    }

    MPCameraPosition getCameraPosition3() {
        return cameraPosition;
    }

    void setTarget(MPLatLng t3) {
        target = t3;
    }

    MPLatLng getTarget() {
        return target;
    }

    void setOrientation(float or3) {
        orientation = or3;
    }

    float getOrientation() {
        return orientation;
    }


    CameraState2(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    /**
     * Needs a provider to have been set first so that projection exists. Returns null when the
     * projection throws IllegalStateException.
     */
    MPLatLngBounds getVisibleBounds() {
        try {
            return projection.getVisibleRegion().latLngBounds;
        }
        catch (IllegalStateException e) {
            MPDebugLog.LogE(TAG, "IllegalStateException caught: " + e.getMessage());
            return null;
        }
    }

    /**
     * Like getTilt, this needs cameraPosition to have been read from a provider first.
     */
    float getBearing() {
        return cameraPosition.getBearing();
    }

    float getTilt() {
        return cameraPosition.getTilt();
    }

    MPIProjection getProjection2() {
        return projection;
    }

    /**
     * Requires a non-null provider.
     */
    void updateCameraPosition() {
        cameraPosition = provider.getCameraOperator().getCameraPosition();
    }

    void updateProjection() {
        projection = provider.getCameraOperator().getProjection();
    }

    /**
     * Falls back to zoom 15 until a camera position has been read.
     */
    float getZoom() {
        if(cameraPosition != null) {
            return cameraPosition.getZoom();
        } else {
            return 15f;
        }
    }
}
