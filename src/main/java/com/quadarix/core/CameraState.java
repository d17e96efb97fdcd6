/*
 * Caches the camera position and projection that a map provider's camera operator reports, and
 * also holds values that callers set directly: the clicked point, the orientation and the last
 * whole-level zoom. setMapProvider fetches fresh copies of both cached values, and
 * updateCameraPosition and updateProjection refresh them later. Both update methods dereference
 * the provider, so they must only run after a non-null provider is set. Readers such as
 * getBearing, getTilt and getBounds use whatever copy was fetched last.
 */
package com.quadarix.core;

import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPIMapProvider;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;

class CameraState {

    final static String TAG = "j2";

    private MPIMapProvider provider;

    private MPIProjection projection;

    private MPCameraPosition cameraPosition;
    private MPLatLng target;
    private float orientation;
    /** The zoom of the last camera event that changed the whole zoom level. */
    private float lastZoom;

    private final MapControl mapControl;

    void setMapProvider(MPIMapProvider pro) {
        provider = pro;

        // A null provider clears the reference but leaves the last camera position and projection
        // in place.
        if(pro != null) {
            updateCameraPosition();
            updateProjection();
        }
    }

    MapControl getMapControl() {
        return mapControl;
    }

    MPIMapProvider getMapProvider() {
        return provider;
    }

    MPCameraPosition getCameraPosition() {
        return cameraPosition;
    }

    void setClickedPoint(MPLatLng t3) {
        target = t3;
    }

    MPLatLng getClickedPoint() {
        return target;
    }

    float getLastZoom() {
        return lastZoom;
    }

    void setLastZoom(float lastZoom) {
        this.lastZoom = lastZoom;
    }

    void setOrientation(float or3) {
        orientation = or3;
    }

    float getOrientation() {
        return orientation;
    }


    CameraState(MapControl mapControl) {
        this.mapControl = mapControl;
    }

    MPLatLngBounds getBounds() {
        // Only IllegalStateException from the projection is caught, and the caller then receives
        // null instead of bounds.
        try {
            return projection.getVisibleRegion().latLngBounds;
        }
        catch (IllegalStateException e) {
            MPDebugLog.LogE(TAG, "IllegalStateException caught: " + e.getMessage());
            return null;
        }
    }

    /**
     * Needs a fetched camera position, because unlike getZoom there is no fallback value.
     */
    float getBearing() {
        return cameraPosition.getBearing();
    }

    float getTilt() {
        return cameraPosition.getTilt();
    }

    MPIProjection getProjection() {
        return projection;
    }

    void updateCameraPosition() {
        cameraPosition = provider.getCameraOperator().getCameraPosition();
    }

    void updateProjection() {
        projection = provider.getCameraOperator().getProjection();
    }

    float getZoom() {
        // Before any camera position has been fetched, this returns a fixed zoom of 15.
        if(cameraPosition != null) {
            return cameraPosition.getZoom();
        } else {
            return 15f;
        }
    }
}
